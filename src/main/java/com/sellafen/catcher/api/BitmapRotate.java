package com.sellafen.catcher.api;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Общий класс для статических методов, 
 * имеющих дело с поворотом, масштабированием и сжатием изображения
 * 
 */
public class BitmapRotate {

	/**
	 * Константа качества сжатия изображения
	 */
	public final static int QUALITY = 75;
	public final static int DEFAULT_SIZE = 750;

	/**
	 * Метод декодирует изображение из файла по указанному пути, поворачивает его согласно ориентации
	 * и сохраняет сжатым в JPEG в новый файл.
	 * 
	 * @param path путь к файлу, из которого формируется изображение 
	 * @return созданный файл; null, если путь null или изображение не удалось декодировать
	 */
	public static File rotateBitmapAndSave(String path) {
		File file = null;
		if(path != null) {
			Bitmap bitmap, rotateBitmap;
			bitmap = UtilBitmap.decodeSampledBitmapFromResource(path);
			int rotate = ToolBitmap.getImageOrientation(path);
			if (bitmap != null) {
				// если ориентация не определена, горизонтальную фотку поворачиваем на 90 градусов
				if (rotate == 0 && bitmap.getWidth() > bitmap.getHeight() && bitmap.getWidth() != bitmap.getHeight()) {
					rotate = 90;
				}
				rotateBitmap = ToolBitmap.rotateBitmap( bitmap, rotate);
				// A file that could not be written is deleted again, so callers see that it does
				// not exist.
				file = DownloadingFiles.createNewFile();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					rotateBitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
					// The rotated bitmap is recycled, but the source bitmap is not recycled here.
					// Whether it is the same object depends on ToolBitmap.rotateBitmap.
					rotateBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return file;
	}
	
	/**
	 * Метод сохраняет битмап сжатым в JPEG в файл по указанному пути.
	 * 
	 * @param bitm сохраняемое изображение
	 * @param path путь к файлу, в который сохраняется изображение 
	 * @return файл; null, если путь null или файл не получен
	 */
	public static File save(Bitmap bitm, String path) {
		File file = null;
		if(path != null) {
			file = DownloadingFiles.getFile(path);
			if (file != null) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					bitm.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
					fos.flush();
					// The caller's bitmap is recycled, so it must not be drawn or reused after
					// save returns.
					bitm.recycle();
				} catch (Exception e) {
					e.printStackTrace();
					file = null;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return file;
	}
}
