/*
 * Downloads images over URLConnection, saves them as e_<id>.jpg or c_<id>.jpg through
 * openFileOutput, and reads them back from a fixed /data/data/com.evmetix.radar/files path, so the
 * writer and the readers meet only when that path is the app's files directory. A file must be
 * written by readPic before getFile_E, getFile_C or their tasks can find it. The three AsyncTask
 * classes take an ImageView whose tag holds a URL or a numeric id, load off the UI thread, then
 * show the bitmap or ic_launcher.
 */
package com.evmetix.radar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.evmetix.radar.R;
import com.evmetix.radar.entity.CompanyItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every field except the output stream is public static, so the whole process shares one copy of
 * each value.
 */
public class Tools {
	public static String shareContent;

	public static String mcode;
	public static int mainCount = 0;
	public static String tag;
	public static String name;
	public static String mcontent;
	public static int mid;
	public static int cid;
	public static String address;
	public static String introduction;
	
	public static String PhoneNUM = "";
	public static int ISCAL = 0;
	public static int ISDETAIL = 0;
	public static String calenderLocation;
	public static String dialog_time;

	public static int id;
	public static float lat;
	public static float _long;

	public static int create_uid;
	public static int create_cid;
	public static int start_time;
	public static int expire_time;
	public static int create_time;

	public static int type1;
	public static String infrom;
	public static int register_time;

	public static String com_name;
	public static String com_address;
	public static String com_phone;
	public static String com_email;
	public static String com_tag;
	public static int com_type;
	public static String com_introduction;

	/**
	 * Holds 0 through 8, each value equal to its index.
	 */
	public static int[] type = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

	public static int collectId;
	public static CompanyItem companyItem;
	private static FileOutputStream fo;
	public static String cover = "";
	
	public static int pageid2 = 1;
	
	public static int pageid5 = 1;
	
	public static void getFilePath(int file_id, ImageView img, int type) {
		// Each call keeps its own path, since loads on other threads build theirs at the same time.
		String url = null;
		// Type 1 reads the e_ file and type 2 the c_ file. A missing file leaves the view
		// unchanged.
		if (type == 1) {
			url = "/data/data/com.evmetix.radar/files/e_" + file_id + ".jpg";
		} else if (type == 2) {
			url = "/data/data/com.evmetix.radar/files/c_" + file_id + ".jpg";
		}
		File f = new File(url);
		if (f.exists()) {
			Bitmap b = BitmapFactory.decodeFile(url);
			// FIT_XY stretches the image to fill the view and ignores its aspect ratio.
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageBitmap(b);
		}

	}
	public static Bitmap getFilePath(Context context,int id) {
		Bitmap bitmap = null;
		String url = "/data/data/com.evmetix.radar/files/e_" + id + ".jpg";
		File f = new File(url);
		if (f.exists()) {
			bitmap = BitmapFactory.decodeFile(url);
			// Downloads the static cover URL into c_<id>.jpg on the calling thread. The returned
			// bitmap was decoded from the e_ file before this download.
			readPic(context, cover, id);
		}
				return bitmap ;
	}
	/**
	 * Returns null in every case, so its only effect is the saved file. Any exception is caught
	 * without a log, so a failed download is silent.
	 */
	public static Bitmap readPic(Context context, String url, int mid) {
		Bitmap bitmapa = null;

		try {
			if (url != null) {
				URL picurl = new URL(url);
				// 获得连接
				URLConnection conn = picurl.openConnection();
				conn.connect();
				// 获取网络输入流
				InputStream is = conn.getInputStream();

				// MODE_PRIVATE overwrites any earlier file. The name must match the paths read back by
				// getFile_C and getFilePath.
				fo = context.openFileOutput("c_" + mid + ".jpg", Context.MODE_PRIVATE);
				// readStream holds the whole response in memory before this single write, and it
				// closes is itself.
				fo.write(readStream(is));

				fo.flush();// 刷新
				fo.close();// 关闭文件
				is.close();
			}
		} catch (Exception e) {
		}

		return bitmapa;
	}

	/**
	 * 下载图片并保存到应用文件目录
	 * 
	 * @param url
	 * @param type
	 *            1 保存为 e_ 文件 2 保存为 c_ 文件
	 * @param mid
	 * @return
	 */
	public static Bitmap readPic(Context context, String url, int type, int mid) {
		Bitmap bitmapa = null;
		try {
			if (url != null) {
				URL picurl = new URL(url);
				// 获得连接
				URLConnection conn = picurl.openConnection();
				conn.connect();
				// 获取网络输入流
				InputStream is = conn.getInputStream();
				// Type 1 names the file for getFile_E and ImageLoadTask_E, and type 2 names it for
				// getFile_C and ImageLoadTask_C.
				if (type == 1) {
					fo = context.openFileOutput("e_" + mid + ".jpg", Context.MODE_PRIVATE);
				} else if (type == 2) {
					fo = context.openFileOutput("c_" + mid + ".jpg", Context.MODE_PRIVATE);
				}
				fo.write(readStream(is));
				fo.flush();// 刷新
				fo.close();// 关闭文件
				is.close();

			}
		} catch (Exception e) {
			
			// Any failure ends here, whether from the URL, the connection or the write. The method
			// still returns null.
			Log.i("zhuo", "不存在");
		}

		return bitmapa;
	}

	/**
	 * Decodes straight from the network without caching. Returns null on a malformed URL, an I/O
	 * error, or data BitmapFactory cannot decode.
	 */
	public static Bitmap readPic(String thumb) {
		InputStream is = null;
		BufferedInputStream bis = null;
		Bitmap bitmap = null;

		try {
			URL url = new URL(thumb);
			URLConnection conn = url.openConnection();
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			BitmapFactory.Options option = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeStream(bis, null, option);
			bis.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 读取输入流的全部字节
	 * */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// A read may return fewer bytes than the buffer holds, so only len bytes are copied. A
		// 2500-byte body could arrive as 1024, 1024 and 452, then -1.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		// The caller's stream is closed here and cannot be read again.
		inStream.close();
		return outStream.toByteArray();
	}

	public static Bitmap getFile_E(int file_id) {
		String url = "/data/data/com.evmetix.radar/files/e_" + file_id + ".jpg";
		File f = new File(url);
		// Null here means the file was never downloaded, and the load tasks then show the launcher
		// icon.
		if (f.exists()) {
			return BitmapFactory.decodeFile(url);
		}
		return null;

	}

	public static Bitmap getFile_C(int file_id) {
		String url = "/data/data/com.evmetix.radar/files/c_" + file_id + ".jpg";
		File f = new File(url);
		if (f.exists()) {
			return BitmapFactory.decodeFile(url);
		}
		return null;

	}

	// 圆角图片
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel so the cut-off corners can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Only this color's full alpha matters, since SRC_IN keeps source pixels only where the
		// shape was painted.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		// 原矩形
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// 圆角矩形
		final RectF rectF = new RectF(rect);
		// 圆角的横向半径和纵向半径
		final float roundPx = pixels;

		// With a 100x100 bitmap and pixels 10, each corner is cut along a radius of 10 in both
		// directions, and the rest of the image is copied unchanged.
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// 绘制圆角矩形
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// 设置相交模式
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 把图片画上去
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The tag holds an image URL. The bitmap is fetched with readPic(String) and not cached, and
	 * onPostExecute sets it on the UI thread.
	 */
	public static class ImageLoadTask extends AsyncTask<ImageView, Void, Bitmap> {
		private ImageView mImgView;

		@Override
		protected Bitmap doInBackground(ImageView... imgview) {
			ImageView view = imgview[0];
			Bitmap bmp = null;
			if (view.getTag() != null) {
				bmp = Tools.readPic(view.getTag().toString());
			}
			// onPostExecute reads this field, so it has to be set before doInBackground returns.
			mImgView = view;
			return bmp;
		}

		@Override
		public void onPostExecute(Bitmap bmp) {
			if (bmp != null) {
				mImgView.setImageBitmap(bmp);
			} else {
				mImgView.setImageResource(R.drawable.ic_launcher);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * The tag holds a numeric id. A tag that is not an integer string makes parseInt throw
	 * NumberFormatException in the background.
	 */
	public static class ImageLoadTask_E extends AsyncTask<ImageView, Void, Bitmap> {
		private ImageView mImgView;

		@Override
		protected Bitmap doInBackground(ImageView... imgview) {
			ImageView view = imgview[0];
			Bitmap bmp = null;
			if (view.getTag() != null) {
				bmp = Tools.getFile_E(Integer.parseInt(view.getTag().toString()));
			}
			mImgView = view;
			return bmp;
		}

		@Override
		public void onPostExecute(Bitmap bmp) {
			if (bmp != null) {
				mImgView.setImageBitmap(bmp);
				mImgView = null;
			} else {
				mImgView.setImageResource(R.drawable.ic_launcher);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}


	/**
	 * Works like ImageLoadTask_E but reads the c_ file. The tag becomes a string by concatenation
	 * before it is parsed.
	 */
	public static class ImageLoadTask_C extends AsyncTask<ImageView, Void, Bitmap> {
		private ImageView img;

		@Override
		protected Bitmap doInBackground(ImageView... imgview) {
			ImageView view = imgview[0];
			Bitmap bmp = null;
			if (view.getTag() != null) {
				bmp = Tools.getFile_C(Integer.parseInt(view.getTag()+""));
			}
			img = view;

			return bmp;
		}

		@Override
		public void onPostExecute(Bitmap bmp) {
			if (bmp != null) {
				img.setImageBitmap(bmp);
				img = null;
			} else {
				img.setImageResource(R.drawable.ic_launcher);

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
