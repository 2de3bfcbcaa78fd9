/*
 * Shows one embedded book image full screen and lets the user pan it, pinch-zoom it and tap it to
 * close. onCreate reads an intent whose data URI must use the "imagefile" scheme and whose path
 * holds a file path, an offset and a length. It loads the bitmap through the image manager and
 * finishes on a wrong scheme or any load failure. The inner view fills the background color from
 * the extra and centres the bitmap on each axis where it fits. Where it does not fit, it shows a
 * window into the bitmap shifted by the pan offsets. The bitmap is recycled in onDestroy, and the
 * static isShown flag is true only between onResume and onPause.
 */
package format.epub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.ixlefen.reader.engine.R;

import format.epub.common.filesystem.ZLFile;
import format.epub.common.image.ZLFileImage;
import format.epub.common.utils.ZLAndroidColorUtil;
import format.epub.common.utils.ZLColor;
import format.epub.image.ZLAndroidImageManager;

public class ImageViewActivity extends Activity {
	public static final String BACKGROUND_COLOR_KEY = "bgColor";
	/**
	 * Static, so every instance writes the same flag; it is set in onResume and cleared in
	 * onPause.
	 */
	public static boolean isShown = false;

	/**
	 * Stays null when loading fails and is recycled in onDestroy, so onDraw and panImage check
	 * both null and isRecycled before use.
	 */
	private Bitmap bitmap;
	private final Rect imageRect = new Rect();
	private ZLColor backgroundColor;
	private View imageView = null;

	@Override
	public void finish() {
		super.finish();
		// The exit uses popup_exit_alpha and no enter animation; this runs on every finish,
		// including the early ones from onCreate.
		overridePendingTransition(0, R.anim.popup_exit_alpha);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		imageView = new ImageView();
		setContentView(imageView);

		final Intent intent = getIntent();
		int[] pos = intent.getIntArrayExtra("EXTRA_IMAGE_VIEW_POSITION");
		// The position extra must be present with at least four values, read as left, top, right,
		// bottom; this runs before the scheme check and outside the try block.
		imageRect.set(pos[0], pos[1], pos[2], pos[3]);
		// Falls back to black when the caller sends no background color.
		backgroundColor = new ZLColor(
				intent.getIntExtra(BACKGROUND_COLOR_KEY, new ZLColor(0, 0, 0).intValue()));

		final Uri uri = intent.getData();
		// Any other scheme, for example a plain file URI, closes the activity before any image
		// work is done.
		if (!"imagefile".equals(uri.getScheme())) {
			finish();
            return;
		}
		try {
			// path layout: file path, offset and length separated by '\0'
			String[] path = uri.getPath().split("\0");
			ZLFileImage image = new ZLFileImage("image/auto", ZLFile.createFileByPath(path[0]),
					Integer.parseInt(path[1]), Integer.parseInt(path[2]));
			// Any exception here, such as a missing '\0' part or a non-numeric offset, is caught,
			// and the activity finishes.
			bitmap = ZLAndroidImageManager.getInstance().getImageData(image, null, null).getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShown = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShown = true;
	}

	@Override
	public void onUserInteraction() {
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}

	/**
	 * Pan offsets are kept in bitmap pixels relative to the centred position, so they stay
	 * meaningful when the scale changes.
	 */
	private class ImageView extends View {
		private final Paint paint = new Paint();
		private volatile int offsetX = 0, offsetY = 0;
		private volatile float scale = 1;
		/**
		 * Becomes true once a drag leaves the touch-slop box or a pinch starts, and stays true
		 * until the next ACTION_DOWN; ACTION_UP closes the activity only while it is false.
		 */
		private boolean moved = false;
		private boolean dragging;
		private int lastX, lastY;
		private int downX, downY;
		private final int touchSlop;

		ImageView() {
			super(ImageViewActivity.this);
			touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			paint.setColor(ZLAndroidColorUtil.toColorInt(backgroundColor));
			int w = getWidth(), h = getHeight();
			canvas.drawRect(0, 0, w, h, paint);
			if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
			// Size of the bitmap on screen at the current scale.
			int bw = (int)(bitmap.getWidth() * scale), bh = (int)(bitmap.getHeight() * scale);
			// By default the source is the bitmap area that exactly covers the view; at scale 2 a
			// 1080-pixel-wide view shows 540 bitmap columns.
			Rect srcRect = new Rect(0, 0, (int)(w / scale), (int)(h / scale));
			Rect dstRect = new Rect(0, 0, w, h);
			// The image fits this axis, so the whole width is drawn, centred: a 400-pixel bitmap
			// at scale 2 is 800 wide, and in a 1080 view it goes from 140 to 940.
			if (bw <= w) {
				srcRect.left = 0;
				srcRect.right = bitmap.getWidth();
				dstRect.left = (w - bw) / 2;
				dstRect.right = dstRect.left + bw;
			} else {
				// remain is the number of hidden columns; the window starts at the centre minus
				// offsetX, clamped to [0, remain]. Example: bitmap 1000, view 600, scale 1 gives
				// remain 400; offsetX 0 gives srcLeft 200, and offsetX 300 gives 0.
				int remain = bitmap.getWidth() - (int)(w / scale);
				int srcLeft = Math.min(remain, Math.max(remain / 2 - offsetX, 0));
				srcRect.left = srcLeft;
				srcRect.right += srcLeft;
			}
			if (bh <= h) {
				srcRect.top = 0;
				srcRect.bottom = bitmap.getHeight();
				dstRect.top = (h - bh) / 2;
				dstRect.bottom = dstRect.top + bh;
			} else {
				int remain = bitmap.getHeight() - (int)(h / scale);
				int srcTop = Math.min(remain, Math.max(remain / 2 - offsetY, 0));
				srcRect.top = srcTop;
				srcRect.bottom += srcTop;
			}
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}

		private boolean handleSingleTouch(MotionEvent event) {
			final int action = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();
			boolean isTap;
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					dragging = true;
					lastX = x;
					lastY = y;
					downX = x;
					downY = y;
					moved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (dragging) {
						// The finger delta is divided by scale, so it becomes bitmap pixels, the
						// unit the offsets use.
						panImage((int) ((x - lastX) / scale), (int) ((y - lastY) / scale));
					}

					// moved latches true once the pointer is touchSlop or more from the down point
					// on either axis; a small jitter keeps the gesture a tap.
					isTap = moved;
					if (!isTap && Math.abs(x - downX) < touchSlop && Math
							.abs(y - downY) < touchSlop) {
						isTap = false;
					} else {
						isTap = true;
					}
					moved = isTap;
					dragging = true;
					lastX = x;
					lastY = y;

					break;
				case MotionEvent.ACTION_UP:
					dragging = false;
					// A release with no drag and no pinch counts as a tap and closes the viewer.
					if (!moved) {
						finish();
					}
					break;
			}
			return true;
		}

		/**
		 * Holds the squared finger distance when the pinch began; -1 means no base is recorded
		 * yet.
		 */
		private float pinchBaseDistance = -1;
		private float baseScale;
		private boolean handlePinch(MotionEvent event) {
			// ACTION_MASK removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for
			// either finger.
			final int action = event.getAction() & MotionEvent.ACTION_MASK;
			try {
				switch (action) {
					case MotionEvent.ACTION_POINTER_DOWN:
						float x2 = event.getX(0) - event.getX(1);
						float y2 = event.getY(0) - event.getY(1);
						// The squared distance is floored at 10, so the ratio below never divides
						// by zero.
						pinchBaseDistance = Math.max(x2 * x2 + y2 * y2, 10);
						baseScale = scale;
						// Marks the gesture as moved, so lifting the fingers after a pinch does
						// not close the viewer.
						moved = true;
						break;
					case MotionEvent.ACTION_POINTER_UP:
						pinchBaseDistance = -1;
						break;
					case MotionEvent.ACTION_MOVE:
						x2 = event.getX(0) - event.getX(1);
						y2 = event.getY(0) - event.getY(1);
						float distance = Math.max(x2 * x2 + y2 * y2, 10);
						// A two-finger move with no recorded base, such as after POINTER_UP reset
						// it, starts a new base instead of scaling.
						if (pinchBaseDistance < 0) {
							pinchBaseDistance = distance;
							baseScale = scale;
						} else {
							final float prevScale = scale;
							// Squared distances are used, so the square root gives the linear
							// ratio: fingers going from 100 to 200 pixels apart give
							// sqrt(40000/10000) = 2, which doubles baseScale.
							scale = (float)(baseScale * Math.sqrt(distance / pinchBaseDistance));
							// keep the scale within [0.5, 2]
							if (prevScale <= 0.5f && scale <= prevScale ||
									prevScale >= 2f && scale > prevScale) {
								// A step is refused only when the previous scale was already at or
								// past a limit and the step goes further out; for example, 1.9 may
								// move to 2.1, and only growth after that is refused.
								scale = prevScale;
							} else {
								postInvalidate();
							}
						}
						break;
				}
			} catch (Exception e) {
				// Errors such as reading a second pointer that is gone are logged, and the event
				// is still consumed.
				Log.e("ImageViewActivity", e.toString());
			}
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// One pointer pans or taps and two pointers pinch; three or more pointers return
			// false, so the view does not consume that event.
			switch (event.getPointerCount()) {
				case 1:
					return handleSingleTouch(event);
				case 2:
					return handlePinch(event);
				default:
					break;
			}
			return false;
		}

		private void panImage(int dx, int dy) {
			if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
			// The view size expressed in bitmap pixels at the current scale.
			final int w = (int)(getWidth() / scale), h = (int)(getHeight() / scale);
			final int bw = bitmap.getWidth(), bh = bitmap.getHeight();
			int newOffsetX = offsetX;
			int newOffsetY = offsetY;
			if (w < bw) {
				// Offsets change only on an axis where the bitmap is larger than the window, and
				// are clamped to half the hidden span: bitmap 1000 and window 600 allow -200 to
				// 200, which matches onDraw's srcLeft range 0 to 400.
				int maxOffsetX = (bw - w) / 2;
				newOffsetX = Math.max(-maxOffsetX, Math.min(maxOffsetX, offsetX + dx));
			}
			if (h < bh) {
				int maxOffsetY = (bh - h) / 2;
				newOffsetY = Math.max(-maxOffsetY, Math.min(maxOffsetY, offsetY + dy));
			}
			// Redraws only when an offset actually changed, so dragging against an edge does not
			// repaint.
			if ((newOffsetX != offsetX) || (newOffsetY != offsetY)) {
				offsetX = newOffsetX;
				offsetY = newOffsetY;
				postInvalidate();
			}
		}
	}
}
