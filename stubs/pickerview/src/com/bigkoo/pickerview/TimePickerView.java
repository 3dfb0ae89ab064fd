// Stand-in for Android-PickerView's TimePickerView: a panel at the bottom of the screen with one
// wheel for each chosen field (year, month, day, hour, minute, second); OK reports the picked Date.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"", "", "", "", "", ""};
        private boolean centerLabel = true;
        private int dividerColor = Color.LTGRAY;
        private int contentSize = 18;
        private Calendar date = Calendar.getInstance();
        private int backgroundColor = 0x80000000;
        private ViewGroup decorView;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which wheels show: year, month, day, hours, minutes, seconds. */
        public Builder setType(boolean[] type) {
            this.type = type.clone();
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** true: each label stands once beside its wheel; false: every value carries it. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        /** Text size of the wheels, in sp. */
        public Builder setContentSize(int sp) {
            contentSize = sp;
            return this;
        }

        public Builder setDate(Calendar date) {
            if (date != null) {
                this.date = (Calendar) date.clone();
            }
            return this;
        }

        /** Colour laid over the screen around the panel. */
        public Builder setBackgroundId(int color) {
            backgroundColor = color;
            return this;
        }

        /** Where the panel goes; null for the activity's content view. */
        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;
    private final Calendar calendar;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final FrameLayout root;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        calendar = (Calendar) builder.date.clone();
        Context context = builder.context;

        root = new FrameLayout(context);
        root.setBackgroundColor(builder.backgroundColor);
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        int pad = dp(12);
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView ok = new TextView(context);
        ok.setText(android.R.string.ok);
        ok.setPadding(pad, pad, pad, pad);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readWheels();
                dismiss();
                // The view passed to the listener is the OK label that was tapped, unlike
                // Android-PickerView, where the second argument is the view given to show(View),
                // or null after show().
                TimePickerView.this.builder.listener.onTimeSelect(calendar.getTime(), v);
            }
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(ok);
        panel.addView(bar);

        LinearLayout row = new LinearLayout(context) {
            private final Paint paint = new Paint();

            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // lines above and below the middle (picked) row of the wheels
                paint.setColor(TimePickerView.this.builder.dividerColor);
                canvas.drawRect(0, getHeight() / 3f, getWidth(), getHeight() / 3f + 1, paint);
                canvas.drawRect(0, getHeight() * 2 / 3f, getWidth(), getHeight() * 2 / 3f + 1, paint);
            }
        };
        row.setGravity(Gravity.CENTER);
        panel.addView(row);
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Before API 29, NumberPicker has no setTextSize or setSelectionDividerHeight. So on
            // older versions the content size is ignored and the platform's own divider still
            // shows beside the lines drawn by the row, unlike Android-PickerView, whose wheels
            // take the text size on every version.
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentSize,
                        context.getResources().getDisplayMetrics()));
                wheel.setSelectionDividerHeight(0);
            }
            final String label = builder.labels[i] == null ? "" : builder.labels[i];
            if (!builder.centerLabel && label.length() > 0) {
                wheel.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return value + label;
                    }
                });
            }
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    readWheels();
                    fillWheels();
                }
            });
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (builder.centerLabel && label.length() > 0) {
                TextView labelView = new TextView(context);
                labelView.setText(label);
                row.addView(labelView);
            }
        }
        fillWheels();
    }

    private int dp(int value) {
        return (int) (value * builder.context.getResources().getDisplayMetrics().density);
    }

    /** Ranges and values of the wheels from the calendar (the days follow the month). */
    private void fillWheels() {
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) {
                continue;
            }
            int field = FIELDS[i];
            int offset = field == Calendar.MONTH ? 1 : 0;
            int min = field == Calendar.YEAR ? 1900 : calendar.getActualMinimum(field) + offset;
            int max = field == Calendar.YEAR ? 2100 : calendar.getActualMaximum(field) + offset;
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
            wheel.setValue(calendar.get(field) + offset);
        }
    }

    private void readWheels() {
        // the day is set last, within the days of the picked month
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) {
                continue;
            }
            int field = FIELDS[i];
            int value = wheels[i].getValue() - (field == Calendar.MONTH ? 1 : 0);
            if (field == Calendar.DAY_OF_MONTH) {
                day = value;
            } else {
                calendar.set(field, value);
            }
        }
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    public void setDate(Calendar date) {
        if (date != null) {
            calendar.setTimeInMillis(date.getTimeInMillis());
            fillWheels();
        }
    }

    public boolean isShowing() {
        return root.getParent() != null;
    }

    /**
     * The panel is added at once, with no slide-in from the bottom as Android-PickerView does.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup target = builder.decorView;
        if (target == null) {
            target = (ViewGroup) ((Activity) builder.context).findViewById(android.R.id.content);
        }
        target.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * This is private and removes the panel without animation, unlike Android-PickerView, where
     * dismiss() is public and slides the panel out.
     */
    private void dismiss() {
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
