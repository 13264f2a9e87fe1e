/*
 * Paints one text line per report row on its canvas. setData rebuilds the lines, onMeasure fits
 * the height to them, and onDraw draws them from the top down.
 */
package com.cyvaren.app.parent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows a report result: one line per result row with its subject and percentage.
 */
public class ReportView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> lines = new ArrayList<>();
    private final float lineHeight;

    public ReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        // The size is 16 sp, so the text follows the user's font size setting.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        lineHeight = paint.getFontSpacing() * 1.5f;
    }

    public void setData(GetStudentReportResultResponse report) {
        lines.clear();
        for (GetStudentReportResultResponse.Result row : report.result) {
            // A subject Math at 87.5 gives "Math: 87.5%"; Locale.US keeps the dot as the decimal
            // separator.
            lines.add(String.format(Locale.US, "%s: %.1f%%", row.subject, row.percentage));
        }
        // Text drawn on a canvas is invisible to accessibility services, so the lines also form
        // the content description.
        setContentDescription(TextUtils.join("\n", lines));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three lines of 40 px, with 8 px of padding above and below, give 120 + 16 = 136 px.
        int height = (int) Math.ceil(lines.size() * lineHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The descent is subtracted so that descenders stay inside each row's height.
        float y = getPaddingTop() + lineHeight - paint.descent();
        for (String line : lines) {
            canvas.drawText(line, getPaddingLeft() + lineHeight / 2, y, paint);
            y += lineHeight;
        }
    }
}
