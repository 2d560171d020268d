/*
 * Decouples the zoom logic from the concrete view: TouchImageView pushes matrices, reads the size,
 * installs its touch listener and switches scale types only through these calls.
 */
package de.zentedor.tools.ui.touch;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView.ScaleType;

public interface TouchHost {

  void setImageMatrix(Matrix matrix);

  void getViewSize(Point result);

  View getView();

  void setImageSize(int width, int height);

  void setOnTouchListener2(OnTouchListener listener);

  void setTouchEnabled(boolean enable);

  void setScaleType2(ScaleType scaleType);

}
