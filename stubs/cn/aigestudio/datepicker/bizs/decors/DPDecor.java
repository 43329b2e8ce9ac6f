// Stands for aigestudio DatePicker's DPDecor: drawDecorTR is called for each marked day with the
// top-right quarter of its cell; it draws nothing unless overridden.
package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DPDecor {
    public void drawDecorTR(Canvas canvas, Rect rect, Paint paint, String data) {
    }
}
