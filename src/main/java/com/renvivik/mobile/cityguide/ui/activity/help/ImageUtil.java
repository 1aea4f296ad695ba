package com.renvivik.mobile.cityguide.ui.activity.help;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.renvivik.mobile.cityguide.entity.TempContent;

import java.io.File;

/**
 * Shows a place's downloaded photo.
 */
public class ImageUtil {

	/** Sets the photo <picId>.jpg from the downloaded photos; without one the view is left as is. */
	public static void loadBitMap(String typeName, String picId, ImageView imageView) {
		File file = new File(TempContent.APP_FILE + TempContent.getCityId() + "/pics/" + picId + ".jpg");
		if (picId != null && file.exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		}
	}
}
