// Stand-in for the maker's core library (not available): builds threaded module proxies and http interface proxies.
package com.mobile.core.module;

import android.os.Handler;
import android.os.Looper;

import com.mobile.core.event.IDataEvent;
import com.mobile.core.http.IHttpCallBack;
import com.mobile.core.http.UrlHolder;
import com.mobile.core.http.anno.Command4Http;
import com.mobile.core.http.anno.HttpMethod;
import com.mobile.core.http.anno.ProtcolParam;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ModuleManager {

	@SuppressWarnings("unchecked")
	public static <T> T getRunAsNewThreadInstance(final Class<T> iface) {
		return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, new InvocationHandler() {
			private Object impl;

			private synchronized Object impl() throws Exception {
				if (impl == null) {
					String name = iface.getSimpleName();
					if (name.startsWith("I")) name = name.substring(1);
					impl = Class.forName(iface.getPackage().getName() + ".impl." + name).getDeclaredConstructor().newInstance();
				}
				return impl;
			}

			@Override
			public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable {
				Object o = objectMethod(proxy, method, args);
				if (o != null) return o;
				final Object[] a = args == null ? new Object[0] : args.clone();
				Looper looper = Looper.myLooper();
				for (int i = 0; i < a.length; i++) {
					if (a[i] instanceof IDataEvent) a[i] = onLooper((IDataEvent<Object>) a[i], looper);
				}
				final Object target = impl();
				new Thread() {
					@Override
					public void run() {
						try {
							method.invoke(target, a);
						} catch (InvocationTargetException e) {
							e.getCause().printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				return null;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static <T> T getHttpInstance4Interface(Class<T> iface, final UrlHolder urlHolder, final IHttpCallBack callBack) {
		return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Object o = objectMethod(proxy, method, args);
				if (o != null) return o;
				Command4Http cmd = method.getAnnotation(Command4Http.class);
				Annotation[][] annos = method.getParameterAnnotations();
				Class<?>[] types = method.getParameterTypes();
				IDataEvent<Object> event = null;
				StringBuilder query = new StringBuilder();
				for (int i = 0; args != null && i < args.length; i++) {
					if (IDataEvent.class.isAssignableFrom(types[i]) || args[i] instanceof IDataEvent) {
						event = (IDataEvent<Object>) args[i];
						continue;
					}
					for (Annotation an : annos[i]) {
						if (!(an instanceof ProtcolParam)) continue;
						if (query.length() > 0) query.append('&');
						query.append(URLEncoder.encode(((ProtcolParam) an).value(), "UTF-8")).append('=')
								.append(URLEncoder.encode(args[i] == null ? "" : String.valueOf(args[i]), "UTF-8"));
					}
				}
				final String url = cmd.isProcessUrl() ? urlHolder.processUrl(cmd.url()) : cmd.url();
				final boolean post = cmd.method() == HttpMethod.POST;
				final String params = query.toString();
				final IDataEvent<Object> ev = event == null ? null : onLooper(event, Looper.myLooper());
				new Thread() {
					@Override
					public void run() {
						int what;
						String result = "";
						try {
							String u = url;
							if (!post && params.length() > 0) u += (u.contains("?") ? "&" : "?") + params;
							HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
							c.setConnectTimeout(10000);
							c.setReadTimeout(30000);
							if (post) {
								c.setRequestMethod("POST");
								c.setDoOutput(true);
								c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
								OutputStream out = c.getOutputStream();
								out.write(params.getBytes("UTF-8"));
								out.close();
							}
							what = c.getResponseCode();
							if (what == 200) {
								what = 0;
								InputStream in = c.getInputStream();
								result = new String(in.readAllBytes(), "UTF-8");
								in.close();
							}
							c.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
							what = -1;
							result = "";
						}
						if (callBack != null) callBack.onFinish(url, what, result);
						if (ev != null) ev.onProcessFinish(what, result);
					}
				}.start();
				return null;
			}
		});
	}

	private static Object objectMethod(Object proxy, Method m, Object[] args) {
		if (m.getDeclaringClass() != Object.class) return null;
		if (m.getName().equals("equals")) return proxy == args[0];
		if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
		return proxy.getClass().getInterfaces()[0].getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
	}

	private static IDataEvent<Object> onLooper(final IDataEvent<Object> ev, final Looper looper) {
		if (ev == null || looper == null) return ev;
		final Handler h = new Handler(looper);
		return new IDataEvent<Object>() {
			@Override
			public void onProcessFinish(final int what, final Object result) {
				h.post(new Runnable() {
					@Override
					public void run() {
						ev.onProcessFinish(what, result);
					}
				});
			}
		};
	}
}
