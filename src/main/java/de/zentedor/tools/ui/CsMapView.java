/*
 * A touchable map of polygon areas drawn over an optional background drawable, where a short tap
 * selects the area under the finger and reports its index to a MapListener. Area coordinates are
 * kept twice: base polygons in areas, which setAreas normalizes to the origin and fitToSize scales
 * to the view, and drawn copies in extraAreas, which setMatrix rebuilds from the base ones
 * whenever the TouchImageView controller supplies a new matrix. MapViewCallbacks is the TouchHost
 * the controller calls back into for size, matrix and touch wiring, and TouchHandler turns touches
 * into selections. The controller's MatrixState is what saveState and restoreState carry across
 * instance-state saves.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.article.ParserDebug;
import app.settings.MapListener;
import app.settings.StateSaver;
import app.ui.misc.Placeholder;
import app.util.ArrayUtils;
import app.util.MathUtils;
import app.util.PostQueue;
import app.util.Polygon;
import de.zentedor.tools.ui.touch.MatrixState;
import de.zentedor.tools.ui.touch.TouchHost;
import de.zentedor.tools.ui.touch.TouchImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class CsMapView extends View implements StateSaver {

	/**
	 * Drawing resources shared by all map areas.
	 */
	private static final class MapArea {
		/** Drawing bounds. */
		private final RectF bounds = new RectF();
		/** Area clip path. */
		private final Path path = new Path();
		/** Area fill paint. */
		private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		/** Area selection paint. */
		private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

		{
			// The shared path is handed to Polygon.drawClipped for every area; with the even-odd
			// rule, regions covered an even number of times by its subpaths count as outside.
			path.setFillType(Path.FillType.EVEN_ODD);
		}
	}

	/**
	 * State keeper.
	 */
	private static final class MapSavedState extends BaseSavedState {
		/** Map matrix values. */
		private final MatrixState state;

		/**
		 * Restore map state.
		 *
		 * @param source state source
		 */
		private MapSavedState(final Parcel source) {
			// Reading must follow the order writeToParcel uses: superclass state first, then the
			// MatrixState fields.
			super(source);
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "loadFromParcel");
			}
			state = new MatrixState();
			state.readFromParcel(source);
		}

		/**
		 * Save map state.
		 *
		 * @param superState state from superclass
		 * @param state      state from image view
		 */
		private MapSavedState(final Parcelable superState, final MatrixState state) {
			super(superState);
			// The MatrixState is held by reference, so the parcel gets whatever values it holds
			// when writeToParcel runs, not when this object was built.
			this.state = state;
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "writeToParcel");
			}
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(final Parcel dest, final int flags) {
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "writeToParcel");
			}
			super.writeToParcel(dest, flags);
			// Written after the superclass state so the Parcel constructor can read both back in
			// the same order.
			state.writeToParcel(dest, flags);
		}

		/**
		 * State creator.
		 */
		public static final Parcelable.Creator<MapSavedState> CREATOR = new Parcelable.Creator<MapSavedState>() {
			@Override
			public final MapSavedState createFromParcel(final Parcel parcel) {
				// Required by the Parcelable contract; the framework finds this field by name to
				// rebuild the state.
				return new MapSavedState(parcel);
			}

			@Override
			public final MapSavedState[] newArray(final int size) {
				return new MapSavedState[size];
			}
		};
	}

	/**
	 * Touch listener for this view itself.
	 */
	private class TouchHandler implements OnTouchListener {
		/**
		 * Wall-clock milliseconds of the last ACTION_DOWN, taken from Calendar and compared at
		 * ACTION_UP to tell a tap from a longer press.
		 */
		private long lastDownTime;

		@Override
		public boolean onTouch(final View view, final MotionEvent event) {
			if (event != null) {
				// The action is not masked, so multi-touch pointer actions fall into the default
				// branch and are only logged.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (ParserDebug.debug) {
							ParserDebug.logDebug(this, "MotionEvent.ACTION_DOWN");
						}
						lastDownTime = Calendar.getInstance().getTimeInMillis();
						break;
					case MotionEvent.ACTION_MOVE:
						if (ParserDebug.debug) {
							ParserDebug.logDebug(this, "MotionEvent.ACTION_MOVE");
						}
						break;
					case MotionEvent.ACTION_UP:
						if (ParserDebug.debug) {
							ParserDebug.logDebug(this, "MotionEvent.ACTION_UP");
						}
						// A tap is any up within 300 ms of the down, however far the finger moved;
						// for example down at 1000 and up at 1250 selects, up at 1300 does not.
						if (Calendar.getInstance().getTimeInMillis() - lastDownTime < 300) {
							final float x = event.getX();
							final float y = event.getY();
							// The point is in view coordinates, which match the transformed
							// polygons in extraAreas rather than the base ones in areas.
							selectAt(new PointF(x, y));
							view.performClick();
						}
						break;
					default:
						if (ParserDebug.debug) {
							ParserDebug.logDebug(this, "MotionEvent." + event.getAction());
						}
						break;
				}
			}
			// Returns false for every action; the wrapper built in setOnTouchListener takes its
			// result from the external listener instead.
			return false;
		}

		/**
		 * Attach touch listener to the TouchImageView.
		 */
		private void attachListener() {
			// Registers on the controller, not on this view; setOnTouchListener later replaces
			// this registration with a wrapper that still calls this handler first.
			callbacks.mapController.setOnTouchListener(TouchHandler.this);
		}

		/**
		 * Select area matching given position.
		 *
		 * @param position touched position
		 */
		private void selectAt(final PointF position) {
			// The outer loop stops once an area matches, so when areas overlap the lowest index
			// wins; the inner loop still checks the rest of that area's polygons but can only set
			// the same index.
			final int size = extraAreas.size();
			int selected = -1;
			boolean matched = false;
			for (int i = 0; !matched && i < size; i++) {
				for (int j = 0; j < extraAreas.get(i).size(); j++) {
					if (extraAreas.get(i).get(j).containsPoint(position)) {
						selected = i;
						matched = true;
					}
				}
			}
			// A tap outside every polygon clears the selection to -1.
			selectedArea = matched ? selected : -1;
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "selectedArea: " + selectedArea);
			}
			// The listener hears every tap, including misses and taps on the already selected
			// area.
			notifySelection();
		}
	}

	/**
	 * Callbacks from the internal TouchImageView.
	 */
	private class MapViewCallbacks implements TouchHost {
		/**
		 * Created in an instance initializer; getContext() is already valid because field
		 * initializers run after the View super constructor returns.
		 */
		private final TouchImageView mapController;

		{
			mapController = new TouchImageView(getContext(), this);
		}

		@Override
		public final void setScaleType2(final ImageView.ScaleType type) {
			// Scale-type requests from the controller are accepted and ignored.
			setScaleTypeInternal(type);
		}

		@Override
		public final void getViewSize(final Point outSize) {
			fillSize(outSize);
		}

		@Override
		public final View getView() {
			return asView();
		}

		@Override
		public final void setOnTouchListener2(final OnTouchListener listener) {
			setTouchListenerInternal(listener);
		}

		@Override
		public final void setTouchEnabled(final boolean enabled) {
			setClickableState(enabled);
		}

		@Override
		public final void setImageMatrix(final Matrix matrix) {
			// Each new controller matrix redraws the areas and repositions the background through
			// the outer setMatrix.
			CsMapView.this.setMatrix(matrix);
		}

		@Override
		public final void setImageSize(final int width, final int height) {
			// The controller reports its image size here, which sets this view's measured size and
			// triggers the first fit.
			setDimensions(width, height);
		}
	}

	/**
	 * Sixteen coordinate arrays, each turned into one Polygon by setAreaPolygons when the view
	 * runs in the layout editor; init then selects index 15, the last one.
	 */
	public static final float[][] SAMPLE_AREAS = {
			{109.0f, 14.0f, 148.0f, 23.0f, 152.0f, 36.0f, 149.0f, 40.0f, 174.0f, 49.0f, 185.0f, 46.0f, 183.0f, 55.0f,
					176.0f, 61.0f, 176.0f, 65.0f, 188.0f, 68.0f, 196.0f, 70.0f, 201.0f, 64.0f, 208.0f, 67.0f, 208.0f, 74.0f,
					196.0f, 81.0f, 188.0f, 76.0f, 178.0f, 78.0f, 183.0f, 85.0f, 177.0f, 92.0f, 177.0f, 96.0f, 174.0f, 100.0f,
					177.0f, 112.0f, 171.0f, 111.0f, 157.0f, 116.0f, 154.0f, 113.0f, 141.0f, 111.0f, 137.0f, 100.0f, 133.0f,
					103.0f, 130.0f, 91.0f, 112.0f, 81.0f, 115.0f, 75.0f, 143.0f, 87.0f, 130.0f, 75.0f, 120.0f, 74.0f, 116.0f,
					70.0f, 115.0f, 55.0f, 106.0f, 51.0f, 118.0f, 41.0f, 109.0f, 27.0f},
			{110.0f, 144.0f, 121.0f, 134.0f, 133.0f, 135.0f, 132.0f, 129.0f, 141.0f, 121.0f, 138.0f, 115.0f, 152.0f,
					112.0f, 157.0f, 117.0f, 168.0f, 111.0f, 177.0f, 113.0f, 197.0f, 131.0f, 198.0f, 142.0f, 190.0f, 146.0f,
					193.0f, 167.0f, 191.0f, 170.0f, 194.0f, 177.0f, 200.0f, 179.0f, 180.0f, 195.0f, 160.0f, 200.0f, 153.0f,
					218.0f, 157.0f, 225.0f, 152.0f, 228.0f, 149.0f, 223.0f, 144.0f, 224.0f, 139.0f, 219.0f, 144.0f, 212.0f,
					139.0f, 199.0f, 125.0f, 194.0f, 123.0f, 184.0f, 128.0f, 180.0f, 122.0f, 175.0f, 124.0f, 168.0f, 119.0f,
					166.0f, 119.0f, 159.0f, 124.0f, 152.0f, 120.0f, 148.0f, 108.0f, 152.0f},
			{145.0f, 415.0f, 152.0f, 409.0f, 155.0f, 379.0f, 159.0f, 372.0f, 156.0f, 363.0f, 173.0f, 354.0f, 162.0f,
					349.0f, 163.0f, 339.0f, 151.0f, 316.0f, 135.0f, 315.0f, 109.0f, 334.0f, 113.0f, 339.0f, 113.0f, 344.0f,
					107.0f, 345.0f, 105.0f, 356.0f, 88.0f, 358.0f, 85.0f, 362.0f, 90.0f, 369.0f, 89.0f, 378.0f, 85.0f, 378.0f,
					81.0f, 388.0f, 94.0f, 400.0f, 98.0f, 401.0f, 106.0f, 405.0f, 118.0f, 405.0f},
			{173.0f, 270.0f, 172.0f, 263.0f, 159.0f, 253.0f, 154.0f, 253.0f, 151.0f, 230.0f, 156.0f, 227.0f, 156.0f,
					221.0f, 151.0f, 218.0f, 159.0f, 200.0f, 180.0f, 196.0f, 183.0f, 206.0f, 194.0f, 211.0f, 200.0f, 223.0f,
					205.0f, 222.0f, 209.0f, 227.0f, 221.0f, 231.0f, 229.0f, 229.0f, 228.0f, 237.0f, 230.0f, 245.0f, 217.0f,
					252.0f, 216.0f, 259.0f, 204.0f, 260.0f, 198.0f, 255.0f, 192.0f, 257.0f, 192.0f, 263.0f, 184.0f, 264.0f,
					180.0f, 260.0f, 178.0f, 263.0f, 179.0f, 268.0f},
			{181.0f, 195.0f, 201.0f, 179.0f, 194.0f, 178.0f, 190.0f, 170.0f, 193.0f, 165.0f, 193.0f, 154.0f, 190.0f,
					146.0f, 197.0f, 142.0f, 197.0f, 131.0f, 202.0f, 121.0f, 222.0f, 129.0f, 223.0f, 145.0f, 225.0f, 147.0f,
					223.0f, 165.0f, 227.0f, 168.0f, 259.0f, 181.0f, 253.0f, 193.0f, 237.0f, 193.0f, 225.0f, 201.0f, 223.0f,
					215.0f, 229.0f, 222.0f, 225.0f, 230.0f, 210.0f, 229.0f, 206.0f, 222.0f, 200.0f, 222.0f, 198.0f, 212.0f,
					185.0f, 208.0f},
			{184.0f, 420.0f, 227.0f, 403.0f, 240.0f, 404.0f, 245.0f, 404.0f, 256.0f, 416.0f, 259.0f, 414.0f, 259.0f,
					401.0f, 256.0f, 397.0f, 255.0f, 390.0f, 248.0f, 379.0f, 261.0f, 370.0f, 261.0f, 363.0f, 255.0f, 357.0f,
					256.0f, 360.0f, 243.0f, 361.0f, 239.0f, 348.0f, 229.0f, 343.0f, 227.0f, 341.0f, 221.0f, 342.0f, 220.0f,
					349.0f, 208.0f, 349.0f, 208.0f, 343.0f, 202.0f, 339.0f, 197.0f, 333.0f, 190.0f, 333.0f, 186.0f, 339.0f,
					190.0f, 345.0f, 189.0f, 346.0f, 181.0f, 346.0f, 178.0f, 341.0f, 174.0f, 339.0f, 172.0f, 353.0f, 154.0f,
					362.0f, 158.0f, 370.0f, 151.0f, 382.0f, 149.0f, 406.0f, 144.0f, 415.0f, 149.0f, 416.0f, 152.0f, 431.0f,
					163.0f, 422.0f, 162.0f, 412.0f, 176.0f, 411.0f},
			{232.0f, 41.0f, 227.0f, 51.0f, 205.0f, 59.0f, 202.0f, 64.0f, 207.0f, 68.0f, 207.0f, 74.0f, 197.0f, 80.0f,
					188.0f, 76.0f, 178.0f, 78.0f, 183.0f, 84.0f, 176.0f, 94.0f, 174.0f, 100.0f, 177.0f, 112.0f, 196.0f, 130.0f,
					203.0f, 120.0f, 218.0f, 125.0f, 218.0f, 114.0f, 211.0f, 107.0f, 219.0f, 102.0f, 248.0f, 111.0f, 254.0f,
					107.0f, 263.0f, 118.0f, 269.0f, 118.0f, 294.0f, 101.0f, 289.0f, 74.0f, 274.0f, 74.0f, 276.0f, 68.0f, 271.0f,
					58.0f, 261.0f, 59.0f, 246.0f, 42.0f},
			{239.0f, 279.0f, 216.0f, 259.0f, 203.0f, 260.0f, 197.0f, 254.0f, 191.0f, 255.0f, 192.0f, 262.0f, 183.0f,
					263.0f, 181.0f, 260.0f, 177.0f, 262.0f, 179.0f, 266.0f, 172.0f, 268.0f, 169.0f, 262.0f, 157.0f, 251.0f,
					152.0f, 251.0f, 133.0f, 265.0f, 133.0f, 275.0f, 128.0f, 276.0f, 128.0f, 289.0f, 125.0f, 293.0f, 129.0f,
					299.0f, 135.0f, 300.0f, 134.0f, 310.0f, 142.0f, 315.0f, 150.0f, 313.0f, 150.0f, 320.0f, 155.0f, 331.0f,
					162.0f, 338.0f, 161.0f, 348.0f, 171.0f, 352.0f, 173.0f, 337.0f, 178.0f, 340.0f, 182.0f, 345.0f, 189.0f,
					345.0f, 184.0f, 339.0f, 190.0f, 332.0f, 198.0f, 332.0f, 202.0f, 337.0f, 205.0f, 340.0f, 209.0f, 342.0f,
					209.0f, 348.0f, 219.0f, 348.0f, 220.0f, 341.0f, 225.0f, 340.0f, 228.0f, 340.0f, 231.0f, 343.0f, 241.0f,
					348.0f, 243.0f, 358.0f, 244.0f, 360.0f, 255.0f, 359.0f, 255.0f, 355.0f, 261.0f, 360.0f, 262.0f, 362.0f,
					262.0f, 368.0f, 271.0f, 367.0f, 275.0f, 354.0f, 282.0f, 358.0f, 283.0f, 356.0f, 283.0f, 340.0f, 261.0f,
					326.0f, 240.0f, 307.0f, 232.0f, 293.0f},
			{24.0f, 258.0f, 23.0f, 249.0f, 14.0f, 239.0f, 17.0f, 231.0f, 10.0f, 221.0f, 17.0f, 220.0f, 22.0f, 223.0f,
					41.0f, 223.0f, 46.0f, 220.0f, 49.0f, 220.0f, 52.0f, 223.0f, 60.0f, 219.0f, 67.0f, 224.0f, 71.0f, 229.0f,
					62.0f, 239.0f, 60.0f, 246.0f, 55.0f, 253.0f, 48.0f, 254.0f, 42.0f, 263.0f, 37.0f, 258.0f},
			{311.0f, 170.0f, 301.0f, 148.0f, 304.0f, 139.0f, 288.0f, 130.0f, 288.0f, 119.0f, 294.0f, 114.0f, 294.0f,
					100.0f, 271.0f, 117.0f, 264.0f, 119.0f, 257.0f, 109.0f, 247.0f, 111.0f, 218.0f, 102.0f, 213.0f, 106.0f,
					216.0f, 113.0f, 217.0f, 124.0f, 222.0f, 128.0f, 223.0f, 145.0f, 226.0f, 146.0f, 223.0f, 165.0f, 227.0f,
					168.0f, 259.0f, 180.0f, 266.0f, 180.0f, 269.0f, 185.0f, 276.0f, 185.0f, 281.0f, 178.0f, 292.0f, 178.0f,
					300.0f, 168.0f},
			{314.0f, 234.0f, 320.0f, 231.0f, 322.0f, 220.0f, 321.0f, 210.0f, 324.0f, 207.0f, 318.0f, 198.0f, 313.0f,
					195.0f, 309.0f, 191.0f, 305.0f, 183.0f, 309.0f, 170.0f, 300.0f, 170.0f, 295.0f, 177.0f, 281.0f, 177.0f,
					280.0f, 186.0f, 272.0f, 185.0f, 266.0f, 183.0f, 262.0f, 180.0f, 255.0f, 192.0f, 239.0f, 194.0f, 226.0f,
					201.0f, 225.0f, 214.0f, 230.0f, 221.0f, 228.0f, 229.0f, 231.0f, 236.0f, 228.0f, 240.0f, 232.0f, 245.0f,
					217.0f, 252.0f, 218.0f, 259.0f, 235.0f, 271.0f, 296.0f, 233.0f, 298.0f, 224.0f, 300.0f, 221.0f},
			{55.0f, 100.0f, 60.0f, 86.0f, 88.0f, 81.0f, 92.0f, 88.0f, 89.0f, 94.0f, 95.0f, 97.0f, 96.0f, 91.0f, 104.0f,
					93.0f, 101.0f, 84.0f, 108.0f, 75.0f, 112.0f, 76.0f, 111.0f, 81.0f, 128.0f, 90.0f, 131.0f, 101.0f, 137.0f,
					99.0f, 141.0f, 112.0f, 137.0f, 114.0f, 140.0f, 120.0f, 132.0f, 127.0f, 133.0f, 132.0f, 123.0f, 133.0f,
					96.0f, 149.0f, 98.0f, 163.0f, 87.0f, 169.0f, 78.0f, 168.0f, 73.0f, 150.0f, 58.0f, 144.0f, 52.0f, 148.0f,
					42.0f, 144.0f, 47.0f, 135.0f, 52.0f, 132.0f, 59.0f, 123.0f, 60.0f, 103.0f},
			{61.0f, 243.0f, 61.0f, 247.0f, 76.0f, 249.0f, 82.0f, 246.0f, 100.0f, 224.0f, 107.0f, 223.0f, 107.0f, 218.0f,
					103.0f, 213.0f, 117.0f, 192.0f, 123.0f, 194.0f, 121.0f, 185.0f, 127.0f, 178.0f, 124.0f, 173.0f, 122.0f,
					168.0f, 119.0f, 159.0f, 123.0f, 151.0f, 120.0f, 147.0f, 110.0f, 152.0f, 108.0f, 143.0f, 97.0f, 150.0f,
					99.0f, 161.0f, 87.0f, 169.0f, 79.0f, 169.0f, 73.0f, 151.0f, 57.0f, 144.0f, 52.0f, 149.0f, 55.0f, 153.0f,
					54.0f, 160.0f, 43.0f, 168.0f, 46.0f, 173.0f, 44.0f, 176.0f, 25.0f, 175.0f, 16.0f, 182.0f, 19.0f, 187.0f,
					22.0f, 204.0f, 18.0f, 218.0f, 22.0f, 225.0f, 43.0f, 222.0f, 48.0f, 219.0f, 53.0f, 222.0f, 61.0f, 218.0f,
					65.0f, 221.0f, 72.0f, 224.0f, 73.0f, 231.0f},
			{67.0f, 330.0f, 71.0f, 320.0f, 84.0f, 320.0f, 92.0f, 310.0f, 92.0f, 297.0f, 94.0f, 292.0f, 87.0f, 280.0f,
					77.0f, 281.0f, 73.0f, 275.0f, 78.0f, 267.0f, 74.0f, 259.0f, 82.0f, 253.0f, 83.0f, 245.0f, 76.0f, 248.0f,
					61.0f, 247.0f, 53.0f, 253.0f, 42.0f, 265.0f, 38.0f, 259.0f, 24.0f, 258.0f, 16.0f, 268.0f, 17.0f, 281.0f,
					28.0f, 287.0f, 23.0f, 299.0f, 34.0f, 320.0f, 59.0f, 321.0f},
			{71.0f, 332.0f, 73.0f, 322.0f, 87.0f, 322.0f, 95.0f, 309.0f, 93.0f, 300.0f, 95.0f, 294.0f, 101.0f, 304.0f,
					110.0f, 305.0f, 110.0f, 310.0f, 132.0f, 303.0f, 134.0f, 303.0f, 134.0f, 313.0f, 109.0f, 334.0f, 113.0f,
					338.0f, 111.0f, 342.0f, 106.0f, 344.0f, 105.0f, 358.0f, 91.0f, 358.0f, 84.0f, 362.0f, 90.0f, 372.0f, 89.0f,
					377.0f, 83.0f, 379.0f, 81.0f, 389.0f, 93.0f, 399.0f, 91.0f, 408.0f, 89.0f, 413.0f, 61.0f, 411.0f, 58.0f,
					404.0f, 68.0f, 363.0f, 83.0f, 337.0f},
			{78.0f, 282.0f, 73.0f, 277.0f, 81.0f, 269.0f, 77.0f, 260.0f, 84.0f, 254.0f, 85.0f, 245.0f, 101.0f, 226.0f,
					106.0f, 222.0f, 107.0f, 217.0f, 101.0f, 211.0f, 119.0f, 194.0f, 138.0f, 198.0f, 143.0f, 209.0f, 140.0f,
					219.0f, 142.0f, 225.0f, 146.0f, 223.0f, 151.0f, 229.0f, 154.0f, 252.0f, 133.0f, 268.0f, 135.0f, 277.0f,
					128.0f, 278.0f, 128.0f, 290.0f, 125.0f, 296.0f, 131.0f, 300.0f, 118.0f, 306.0f, 109.0f, 309.0f, 109.0f,
					305.0f, 101.0f, 305.0f, 97.0f, 296.0f, 89.0f, 281.0f}
	};

	/**
	 * Background layer component.
	 */
	private Placeholder layer;

	/**
	 * Controller component.
	 */
	private final MapViewCallbacks callbacks = new MapViewCallbacks();

	/**
	 * Event component.
	 */
	private final TouchHandler touchHandler = new TouchHandler();

	/**
	 * Paint argument holder.
	 */
	private final MapArea areaStyle = new MapArea();

	/**
	 * Map bounds.
	 */
	private final RectF bounds = new RectF();

	/**
	 * Map areas list.
	 */
	private final List<List<Polygon>> areas = new ArrayList<>();

	/**
	 * Transformable map areas list.
	 */
	private final List<List<Polygon>> extraAreas = new ArrayList<>();

	/**
	 * Whether there's a separate selection color.
	 */
	private boolean hasSelectionColor = false;

	/**
	 * Whether the view still awaits its first measurement.
	 */
	private boolean measured = true;

	/**
	 * Map background.
	 */
	private Drawable background = null;

	/**
	 * Background rectangle in map coordinates.
	 */
	private final RectF contentRect = new RectF();

	/**
	 * Optimization scaled rectangle.
	 */
	private final RectF scaledRect = new RectF();

	/**
	 * Optimization rounded rectangle.
	 */
	private final Rect roundedRect = new Rect();

	/**
	 * Currently selected area.
	 */
	private int selectedArea = -1;

	/**
	 * Map selection listener.
	 */
	private MapListener selectionListener = null;

	/**
	 * Whether to draw map areas.
	 */
	private boolean drawAreas = true;

	/**
	 * Constructor invoked from XML parser.
	 *
	 * @param context app context
	 * @param attrs   view attributes
	 */
	public CsMapView(final Context context, final AttributeSet attrs) {
		// init needs the context and the already built callbacks and touchHandler fields, so it
		// runs after super.
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Fit the background to the center of the {@link #bounds scene}.
	 */
	private void fitBackground() {

		// Fits the drawable inside the bounds like fit-center: a 400x200 drawable in 200x200
		// bounds gives stretch max(2, 1) = 2, a 200x100 rectangle, offset by (0, 50).
		final RectF viewBounds = bounds;
		final Drawable drawable = background;

		if (drawable != null && viewBounds != null) {

			final float drawableWidth = drawable.getIntrinsicWidth();
			final float drawableHeight = drawable.getIntrinsicHeight();
			final float viewWidth = viewBounds.width();
			final float viewHeight = viewBounds.height();

			// A negative intrinsic size means the drawable has none, so that side falls back to
			// the view size and its stretch becomes 1.
			final float boxWidth = (drawableWidth >= 0f) ? drawableWidth : viewWidth;
			final float boxHeight = (drawableHeight >= 0f) ? drawableHeight : viewHeight;

			float stretch = MathUtils.safeDivideFloat(boxWidth, viewWidth);
			final float heightStretch = MathUtils.safeDivideFloat(boxHeight, viewHeight);

			// Taking the larger ratio keeps the whole drawable inside the bounds; on a tie the
			// negated comparison picks the height ratio, which is the same value.
			if (!(stretch > heightStretch)) {
				stretch = heightStretch;
			}

			final float backWidth = MathUtils.safeDivideFloat(boxWidth, stretch);
			final float backHeight = MathUtils.safeDivideFloat(boxHeight, stretch);

			contentRect.set(0f, 0f, backWidth, backHeight);
			// Centering uses only the width and height of bounds, so contentRect is relative to
			// (0, 0), not to bounds.left and bounds.top; setMatrix later maps it onto the screen.
			contentRect.offset((viewWidth - backWidth) / 2f, (viewHeight - backHeight) / 2f);
			// scaledRect is only a scratch target; setMatrix overwrites it with the mapped
			// rectangle.
			scaledRect.set(contentRect);
		}
	}

	/**
	 * Transform all draw areas.
	 *
	 * @param trans affine transformation to apply to each area
	 */
	private void transformAreas(final Matrix trans) {
		// Transforms the base polygons in place, so the change stays in areas and reaches
		// extraAreas on the next setMatrix.
		for (final List<Polygon> list : areas) {
			for (int i = 0; i < list.size(); ++i) {
				list.get(i).transform(trans);
			}
		}
	}

	/**
	 * Fill a point with the map bound size.
	 *
	 * @param outSize point to fill
	 */
	private void fillSize(final Point outSize) {
		if (outSize != null) {
			// Rounded to whole pixels, so a bounds width of 320.6 reports 321.
			outSize.x = Math.round(bounds.width());
			outSize.y = Math.round(bounds.height());
		}
	}

	/**
	 * This view, for the touch controller.
	 */
	private View asView() {
		return this;
	}

	/**
	 * Set desired view dimensions.
	 *
	 * @param width   desired width
	 * @param height  desired height
	 */
	private void setDimensions(final int width, final int height) {
		// Padding is added around the reported image size: width 300 with 8 px padding on each
		// side measures 316.
		final int actualWidth = getPaddingLeft() + width + getPaddingRight();
		final int actualHeight = getPaddingTop() + height + getPaddingBottom();
		setMeasuredDimension(actualWidth, actualHeight);
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "viewZoomSetMeasuredDimension(" + width + ", " + height + ")");
		}
		// Once cleared, refresh and setMapBackground also refit; before the first call they leave
		// fitting to this method.
		measured = false;
		// The fit uses the measured size including padding, not the image size passed in.
		fitToSize(getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * Set internal clickable state property.
	 *
	 * @param clickable desired state
	 */
	private void setClickableState(final boolean clickable) {
		super.setClickable(clickable);
	}

	/**
	 * Private internal set-listener.
	 *
	 * @param l listener to set
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setTouchListenerInternal(final OnTouchListener l) {
		// Goes to View's own setter because the overridden setOnTouchListener would route the
		// listener to the controller instead.
		super.setOnTouchListener(l);
	}

	/**
	 * Do nothing here.
	 *
	 * @param scaleType ignored
	 */
	private void setScaleTypeInternal(final ImageView.ScaleType scaleType) {
		// no-op
	}

	/**
	 * Add a new map area.
	 *
	 * @param area   polygon argument
	 * @param number index of the area
	 */
	private void addArea(final Polygon area, final int number) {

		// areas and extraAreas stay parallel: each area is a one-element list, and its drawn copy
		// starts as an empty Polygon that setMatrix fills.
		final List<Polygon> areaHolder = new ArrayList<>();
		final List<Polygon> scaledArea = new ArrayList<>();

		areaHolder.add(area);
		scaledArea.add(new Polygon());

		areas.add(areaHolder);
		extraAreas.add(scaledArea);

		final RectF areaBounds = area.getBounds();
		// Index 0 resets bounds so earlier values cannot leak in; later areas grow it, so areas
		// spanning x 10..50 and 40..90 give bounds.left 10 and bounds.right 90.
		if (0 == number) {
			bounds.set(areaBounds);
		} else {
			bounds.left = Math.min(bounds.left, areaBounds.left);
			bounds.top = Math.min(bounds.top, areaBounds.top);
			bounds.right = Math.max(bounds.right, areaBounds.right);
			bounds.bottom = Math.max(bounds.bottom, areaBounds.bottom);
		}
	}

	/**
	 * Draw the background and all areas with styles.
	 *
	 * @param canvas drawing surface
	 */
	private void drawAreas(final Canvas canvas) {

		// The background is drawn first so every area polygon lands on top of it.
		final Drawable bg = background;

		if (bg != null) {
			bg.draw(canvas);
		}

		if (drawAreas) {

			int count = 0;
			for (final List<Polygon> e : extraAreas) {
				for (final Polygon f : e) {

					final Paint fill;
					// With a selection color set, the selected area is filled with selectedPaint
					// instead of the area color; otherwise it gets the area color with
					// selectedPaint layered over it below.
					if (hasSelectionColor && (selectedArea == count)) {
						fill = areaStyle.selectedPaint;
					} else {
						fill = areaStyle.fillPaint;
					}

					// Fully transparent paints are skipped, so a zero-alpha color hides the areas
					// without drawing them.
					if ((fill != null) && (fill.getAlpha() != 0)) {
						f.drawClipped(canvas, areaStyle.path, fill, areaStyle.bounds);
					}

					if (!hasSelectionColor && (selectedArea == count)) {
						final Paint selection = areaStyle.selectedPaint;
						if ((selection != null) && (selection.getAlpha() != 0)) {
							f.drawClipped(canvas, areaStyle.path, selection, areaStyle.bounds);
						}
					}
				}
				// The index advances once per outer list, so every polygon of one area shares the
				// index used by selectedArea and by selectAt.
				count++;
			}
		}

		if (layer != null) {
			throw null;
		}
	}

	/**
	 * Internal refreshing method.
	 */
	private void refresh() {
		// Moves the base polygons and bounds so the top-left of bounds becomes the origin: bounds
		// (10, 14, 330, 431) becomes (0, 0, 320, 417).
		final RectF viewBounds = bounds;
		translateAreas(true, -viewBounds.left, -viewBounds.top);
		// Before the first setDimensions the view size is not known, so the fit waits for that
		// call.
		if (!measured) {
			fitToSize(getMeasuredWidth(), getMeasuredHeight());
		}
		// The controller refreshes its matrix state and refits, which reaches setMatrix through
		// the TouchHost and rebuilds extraAreas.
		callbacks.mapController.getMatrixState().update();
		callbacks.mapController.fitToView();
	}

	/**
	 * Submit map selection change.
	 */
	private void notifySelection() {
		// Read once into a local so the null check and the call use the same listener.
		final MapListener listener = selectionListener;
		if (listener != null) {
			listener.onMapChanged(this, selectedArea);
		}
	}

	/**
	 * Post-constructor init.
	 *
	 * @param attrs argument attributes
	 */
	private void init(final AttributeSet attrs) {
		// The controller starts centered with zoom disabled, and this view's tap handler is
		// registered on it before any colors are set.
		callbacks.mapController.setScaleType(ImageView.ScaleType.CENTER);
		callbacks.mapController.setZoomEnabled(false);
		callbacks.mapController.onViewSizeChanged(1, 5);
		touchHandler.attachListener();
		setAreaColor(Color.GREEN);
		setSelectionColor(0x50000000);
		// setSelectionColor sets the flag, so it is cleared afterwards; by default the selection
		// is an overlay until a caller sets its own selection color.
		hasSelectionColor = false;
		if (isInEditMode()) {
			// Only in the layout editor, where sample areas and a selection give the preview
			// something to draw.
			setAreaPolygons(SAMPLE_AREAS);
			selectedArea = 15;
		}
	}

	/**
	 * Perform an actual transformation.
	 *
	 * @param m transformation matrix
	 */
	private void setMatrix(final Matrix m) {

		// k is the outer index shared by areas and extraAreas, so both lists must have the same
		// shape, which addArea keeps.
		int k = 0;
		for (final List<Polygon> e : areas) {
			for (int i = 0; i < e.size(); ++i) {
				// The base polygon is only read; its transformed copy replaces the drawn polygon
				// at the same indices, so repeated matrices never compound.
				extraAreas.get(k).get(i).transformFrom(m, e.get(i));
			}
			++k;
		}

		if ((m != null) && (background != null)) {
			// The background's screen rectangle is the map-space contentRect mapped by the same
			// matrix, then rounded to whole pixels for setBounds.
			m.mapRect(scaledRect, contentRect);
			scaledRect.round(roundedRect);
			background.setBounds(roundedRect);
		}

		// Redraws even when only the polygons changed.
		invalidate();
	}

	/**
	 * Translate all areas.
	 *
	 * @param fromAbsolute whether to move the map bounds too
	 * @param x            x-offset
	 * @param y            y-offset
	 */
	private void translateAreas(final boolean fromAbsolute, final float x, final float y) {
		// Only base polygons move; the drawn copies catch up on the next setMatrix.
		for (final List<Polygon> e : areas) {
			for (final Polygon f : e) {
				f.translate(x, y);
			}
		}
		// refresh passes true so bounds moves with the polygons and stays their enclosing box.
		if (fromAbsolute) {
			bounds.offset(x, y);
		}
	}

	/**
	 * Internal fitToSize method.
	 *
	 * @param width  view width
	 * @param height view height
	 */
	private void fitToSize(final float width, final float height) {

		// The controller's supplementary matrix is overwritten below by setScale, dropping
		// whatever it held before.
		final Matrix m = callbacks.mapController.getMatrixState().getSuppMatrix();

		if (m != null) {

			// Map 300x450 in a 600x600 view: mapRatio 0.667 is not above viewRatio 1, so scale is
			// the height ratio 450/600 = 0.75 instead of the width ratio 0.5.
			final float mapRatio = MathUtils.safeDivideFloat(bounds.width(), bounds.height());
			final float viewRatio = MathUtils.safeDivideFloat(width, height);

			float scale = MathUtils.safeDivideFloat(bounds.width(), width);
			final float altScale = MathUtils.safeDivideFloat(bounds.height(), height);

			if (!(mapRatio > viewRatio)) {
				scale = altScale;
			}

			// bounds becomes the scaled size at the origin: 300/0.75 by 450/0.75 = 400x600 in the
			// example.
			final RectF absoluteBounds = new RectF(bounds);

			absoluteBounds.left = 0f;
			absoluteBounds.top = 0f;
			absoluteBounds.right = MathUtils.safeDivideFloat(bounds.width(), scale);
			absoluteBounds.bottom = MathUtils.safeDivideFloat(bounds.height(), scale);

			bounds.set(absoluteBounds);

			// Centers the scaled bounds in the view: (600 - 400) / 2 - 0 = 100 horizontally, 0
			// vertically, giving (100, 0, 500, 600).
			final float horizontalOffset = (width - bounds.width()) / 2f - bounds.left;
			final float verticalOffset = (height - bounds.height()) / 2f - bounds.top;
			bounds.offset(horizontalOffset, verticalOffset);

			// The matrix only scales by 1/scale (1.333 in the example); the centering offset goes
			// into bounds alone.
			m.setScale(MathUtils.safeDivideFloat(1f, scale), MathUtils.safeDivideFloat(1f, scale));

			// The base polygons are scaled in place; because bounds was rewritten to fit the view,
			// a second call with the same size computes scale 1.
			transformAreas(m);
			fitBackground();
		}
	}

	/**
	 * Resets this view.
	 */
	private void clearAreas() {
		// bounds is zeroed, though addArea resets it from the first new area anyway.
		bounds.set(0f, 0f, 0f, 0f);
		areas.clear();
		extraAreas.clear();
	}

	public final CsMapView setAreaColor(final int color) {
		// Only the paint changes; no redraw is requested here.
		areaStyle.fillPaint.setColor(color);
		return this;
	}

	public final CsMapView setAreaColorRes(final int colorRes) {
		return setAreaColor(ViewUtils.getColor(getContext(), colorRes));
	}

	public final CsMapView setMapBackground(final Drawable drawable) {
		background = drawable;
		// Before the first setDimensions the fit is left to fitToSize; the drawable gets its
		// bounds only when setMatrix next runs.
		if (!measured) {
			fitBackground();
		}
		return this;
	}

	public final CsMapView setBackgroundRes(final int drawableRes) {
		return setMapBackground(ViewUtils.getDrawableCompat(getContext(), drawableRes));
	}

	public final CsMapView setSelectionColor(final int color) {
		// Any call switches drawing to replace mode, in which the selected area is filled with
		// this color instead of the area color.
		hasSelectionColor = true;
		areaStyle.selectedPaint.setColor(color);
		return this;
	}

	public final CsMapView setSelectionListener(final MapListener listener) {
		// A null listener stops notifications; notifySelection checks for it.
		selectionListener = listener;
		return this;
	}

	@Override
	public final Parcelable saveState() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onCsSaveInstanceState()");
		}
		// The superclass state is wrapped together with the controller's live MatrixState.
		final Parcelable myState = super.onSaveInstanceState();
		return new MapSavedState(myState, callbacks.mapController.getMatrixState());
	}

	@Override
	public final void restoreState(final Parcelable parcelable, final PostQueue postQueue) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onCsRestoreInstanceState");
		}
		// Anything other than a MapSavedState throws ClassCastException here.
		final MapSavedState savedState = (MapSavedState) parcelable;
		callbacks.mapController.getMatrixState().copyFrom(savedState.state);
		// The matrix state is copied into the controller's own object before the superclass state
		// is restored.
		super.onRestoreInstanceState(savedState.getSuperState());
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the controller recompute its matrix state for the new configuration.
		callbacks.mapController.getMatrixState().update();
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		// The controller draws first, then the background and areas go on top.
		super.onDraw(canvas);
		callbacks.mapController.onDraw(canvas);
		drawAreas(canvas);
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// super.onMeasure is not called, so the controller path must set the measured dimension,
		// as setDimensions does; otherwise the framework throws.
		callbacks.mapController.onMeasure(widthMeasureSpec, heightMeasureSpec, this);
		// The clip bounds for drawClipped always cover the full measured view.
		areaStyle.bounds.set(0f, 0f, getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * Set section highlight.
	 *
	 * @param sectionNumber section number
	 */
	public final void setMapSelection(final int sectionNumber) {
		// Unlike a tap, this does not notify the listener; an index no area has simply highlights
		// nothing.
		selectedArea = sectionNumber;
		invalidate();
	}

	@Override
	public final void setOnTouchListener(final OnTouchListener l) {
		// External listeners run after the internal tap handler and go to the controller through
		// the same setter attachListener uses. The view's own listener slot is set only through
		// setTouchListenerInternal.
		callbacks.mapController.setOnTouchListener(l == null ? touchHandler : new OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				// The internal tap handler always runs first and its result is discarded.
				touchHandler.onTouch(view, event);
				return l.onTouch(view, event);
			}
		});
	}

	public final CsMapView setAreas(final int[] numbers, final float[]... data) {
		clearAreas();
		final int size = ArrayUtils.sizeOf(data);
		for (int i = 0; i < size; ++i) {
			// The loop index becomes the area number, so index 0 resets bounds and the rest extend
			// it.
			addArea(new Polygon(data[i]), i);
		}
		// Normalizes the new areas to the origin and refits them once the view size is known.
		refresh();
		return this;
	}

	public final CsMapView setAreaPolygons(final float[]... data) {
		// The area numbers are passed as null, so each area's index is simply its position in
		// data.
		return setAreas(null, data);
	}
}
