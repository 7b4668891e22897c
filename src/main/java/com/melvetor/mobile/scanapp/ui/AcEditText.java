/*
 * Edit text widget that recolors its selection handles, text cursor and selection highlight with a
 * theme color, but only on Android versions below API 28. The color comes from the database theme
 * of the current action center, or from an app color resource when no usable theme exists. Each
 * constructor styles the view after super returns, because the styling reads private TextView and
 * editor fields by reflection and the base constructor fills them. Any failure is printed and the
 * default look stays.
 */
package com.melvetor.mobile.scanapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;

import melvetor.mobile.scanapp.app.R;

import java.lang.reflect.Field;

public class AcEditText  extends AppCompatEditText {

    public AcEditText(Context context) {
        super(context);
        applyThemeToAcEditText(context);
    }

    public AcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThemeToAcEditText(context);
    }

    public AcEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyThemeToAcEditText(context);
    }

    /**
     * Loads the cursor drawable whose resource id TextView keeps privately and tints it with
     * SRC_IN, so only its shape remains, in the given color. It then writes the drawable into the
     * editor's cursor array. A missing field or a zero resource id throws, and the exception is
     * only printed.
     */
    private void setCursorColor(int color) {
        try {
            // Step 1: Получаем ресурс курсора из TextView
            Field f_cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            f_cursorDrawableRes.setAccessible(true);
            int cursor_resId = f_cursorDrawableRes.getInt(this);
            // Step 2: Получаем редактор TextView
            Field f_mEditor = TextView.class.getDeclaredField("mEditor");
            f_mEditor.setAccessible(true);
            Object editor = f_mEditor.get(this);

            Drawable drawable = ContextCompat.getDrawable(getContext(), cursor_resId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN); // Colorize drawable
            // The one tinted instance fills both slots of the two-element cursor array.
            Drawable[] drawable_array = new Drawable[]{drawable, drawable};

            // Step 3: Устанавливаем обновленные курсоры
            Field f_cursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            f_cursorDrawable.setAccessible(true);
            f_cursorDrawable.set(editor, drawable_array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyThemeToAcEditText(Context context){

        if(Build.VERSION.SDK_INT<28) {
            try {
                String button_color_buf = "";
                Theme theme = DatabaseManager.init(context).getThemeAdaptor().getByActionCenterId(AcUtils.GetCurrentActionCenterId(context));

                // Falls back to the app color when the theme is missing, deleted, or has a null or
                // empty button color.
                if (theme == null || theme.is_deleted() || theme.get_buttonsBgColor() == null || theme.get_buttonsBgColor().isEmpty()) {
                    try {
                        button_color_buf = context.getString(R.color.scan_button_orange);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    button_color_buf = theme.get_buttonsBgColor();
                }

                // An empty string, left when the fallback lookup threw, skips all tinting.
                if (button_color_buf.length() > 0) {
                    // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException otherwise, which the outer catch prints.
                    int button_color = Color.parseColor(button_color_buf);
                    // Handle Handles
                    Field f_mEditor = TextView.class.getDeclaredField("mEditor");
                    if (!f_mEditor.isAccessible()) f_mEditor.setAccessible(true);
                    Object editor = f_mEditor.get(this);
                    Class<?> clazz_Editor = editor.getClass();

                    String[] field_names = {
                            "mSelectHandleLeft",
                            "mSelectHandleRight",
                            "mSelectHandleCenter"
                    };

                    // Parallel to field_names: index i pairs an editor handle drawable with the
                    // TextView field that holds its resource id (left, right, center).
                    String[] field_names_res = {
                            "mTextSelectHandleLeftRes",
                            "mTextSelectHandleRightRes",
                            "mTextSelectHandleRes"
                    };

                    Drawable dr_handle;
                    for (int i = 0; i < field_names.length; i++) {
                        Field f_handle = clazz_Editor.getDeclaredField(field_names[i]);
                        if (!f_handle.isAccessible()) f_handle.setAccessible(true);
                        dr_handle = (Drawable) f_handle.get(editor);
                        // The editor may not have loaded this handle yet, so it is built from the
                        // resource id that TextView stores.
                        if (dr_handle == null) {
                            Field f_handle_res = TextView.class.getDeclaredField(field_names_res[i]);
                            if (!f_handle_res.isAccessible()) f_handle_res.setAccessible(true);
                            int res = f_handle_res.getInt(this);
                            dr_handle = getDrawable(context, res);
                        }
                        if (dr_handle != null) {
                            // mutate gives this view its own drawable state, so the color filter
                            // does not tint other views loaded from the same resource.
                            dr_handle = dr_handle.mutate();
                            dr_handle.setColorFilter(button_color, PorterDuff.Mode.SRC_IN);
                            f_handle.set(editor, dr_handle);
                        }
                    }
                    // After the cursor, the highlight gets the same color with alpha 100 of 255,
                    // which is about 39% opaque.
                    setCursorColor(button_color); // Изменяем цвет курсора

                    // PLEASE NOTE! you will need also to lower the highlight alpha for this to work:
                    setHighlightColor(ColorUtils.setAlphaComponent(button_color, 100));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @SuppressWarnings("deprecation")
    private static  Drawable getDrawable(Context context, int drawable_res) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? context.getResources().getDrawable(drawable_res) : context.getDrawable(drawable_res);
    }
}
