/*
 * Applies the color and logo settings stored for the current action center to toolbars, buttons,
 * text and drawables on Android screens. Every public method looks up one theme row by the current
 * action center id, and a row whose id is -1 is handled as "no theme", which restores black text
 * and a white toolbar or leaves the view untouched. ApplyTheme is the entry point for whole
 * screens, and the Recolor methods handle single views. Most methods catch every exception and
 * only print it, so a failed lookup or an unparseable color leaves the view partly styled instead
 * of crashing.
 */
package com.melvetor.mobile.scanapp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import melvetor.mobile.scanapp.app.R;

public class ThemeManager
{
	public static void ApplyTheme(Activity act)
	{
		try
		{
			// The match is on the simple class name, so only an activity named exactly
			// ProductionActivity gets the custom title and logo; all activities get the toolbar
			// colors. The title is set before the logo because the logo step clears the title
			// text, so a logo, when present, wins over the title.
			if (act.getClass().getSimpleName().equals("ProductionActivity"))
			{
				ChangeToolbarTitle(act);
				ActivateToolbarLogo(act);
			}

			RecolorToolbar(act);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Puts the toolbar and scan button back to their built-in look. There is no try/catch here, so
	 * any exception from a cast or a missing view reaches the caller.
	 */
	public static void RemoveTheme(Activity act)
	{
		if (act.findViewById(R.id.toolbar) != null)
			if (act.findViewById(R.id.ivClientLogo) != null)
				((ImageView) act.findViewById(R.id.ivClientLogo)).setVisibility(View.INVISIBLE);

		if (act.findViewById(R.id.toolbar) != null)
			((TextView) act.findViewById(R.id.actionBarTitleText)).setText(LanguageManager.getString(act, "app_name"));

		if (act.findViewById(R.id.SCAN_BUTTON) != null)
		{
			// The state list falls through in order: the pressed and focused states get the
			// pressed image, and the empty state set matches everything else, so it must be added
			// last.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed },
					act.getResources().getDrawable(R.drawable.actioncenter_scan_button_pressed));
			states.addState(new int[] { android.R.attr.state_focused },
					act.getResources().getDrawable(R.drawable.actioncenter_scan_button_pressed));
			states.addState(new int[] {}, act.getResources().getDrawable(R.drawable.actioncenter_scan_button_normal));

			((ImageButton) act.findViewById(R.id.SCAN_BUTTON)).setBackgroundDrawable(states);
		}
	}

	/**
	 * Scales the bitmap uniformly so it fits inside a box of reqHeight wide by reqWidth high, then
	 * returns the new bitmap, or null if creation throws. Example with the toolbar values
	 * ActivateToolbarLogo passes (reqWidth 168, reqHeight 540) and a 400x100 logo: 540/400 = 1.35
	 * and 168/100 = 1.68, so the smaller factor 1.35 gives a 540x135 logo.
	 */
	private static Bitmap scaleLogo(Context c, Bitmap bmpSource, int reqWidth, int reqHeight)
	{
		try
		{
			int width = bmpSource.getWidth();
			int height = bmpSource.getHeight();

			float scaleWidth = ((float) reqHeight) / width;
			float scaleHeight = ((float) reqWidth) / height;

			// Taking the smaller factor keeps the aspect ratio and makes the bitmap fit in both
			// directions.
			float scaleFactor = (scaleWidth <= scaleHeight) ? scaleWidth : scaleHeight;

			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleFactor, scaleFactor);

			// RECREATE THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(bmpSource, 0, 0, width, height, matrix, true);
			return resizedBitmap;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Darkens a hex color by scaling its HSV value (brightness) channel to 80% while keeping hue
	 * and saturation, so a value of 1.0 becomes 0.8.
	 */
	private static int hsvDarkenColor(String hex)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(Color.parseColor(hex), hsv);

		float factorHsvCValue = (float) 0.8;

		hsv[2] = hsv[2] * factorHsvCValue;
		int newColor = Color.HSVToColor(hsv);
		return newColor;
	}

	/**
	 * Shows the theme logo in the toolbar when the theme has one and hides the logo view when the
	 * logo string is empty. The logo is stored as Base64 text, is decoded to bytes and then to a
	 * bitmap, and is scaled to at most half the toolbar width and the full toolbar height.
	 */
	public static void ActivateToolbarLogo(Activity activity)
	{
		try
		{
			Theme t = DatabaseManager.Instance().getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(activity.getApplicationContext()));

			if (t.get_id() != -1)
			{
				if (activity.findViewById(R.id.toolbar) != null
						&& activity.findViewById(R.id.ivClientLogo) != null)
				{

					ImageView logoImg = (ImageView) activity.findViewById(R.id.ivClientLogo);
					Toolbar toolbarView = ((Toolbar) activity.findViewById(R.id.toolbar));

					// GET LOGO 
					if (!t.get_logo().equalsIgnoreCase(""))
					{
						// KEEP RATIO AND SCALE THE LOGO
						logoImg.setVisibility(View.VISIBLE);

						byte[] logoBytes = Base64.decode(t.get_logo(), Base64.DEFAULT);

						Bitmap logoBitmap = BitmapFactoryInstrumentation.decodeByteArray(logoBytes, 0, logoBytes.length);
						// Measured sizes are zero until the toolbar has been laid out, which makes
						// the scale factor zero.
						Bitmap scaledLogo = scaleLogo(activity.getApplicationContext(), logoBitmap, toolbarView.getMeasuredHeight(),
								(toolbarView.getMeasuredWidth() / 2));

						// When scaling fails, the image view keeps its previous bitmap, but it has
						// already been made visible.
						if (scaledLogo != null)
							logoImg.setImageBitmap(scaledLogo);

						// The view's height is copied from the toolbar's declared layout height,
						// so the logo spans the toolbar vertically.
						ViewGroup.LayoutParams layoutParams = logoImg.getLayoutParams();
						layoutParams.height = toolbarView.getLayoutParams().height;
						logoImg.setLayoutParams(layoutParams);

						((TextView) activity.findViewById(R.id.actionBarTitleText)).setText("");
					}
					else
					{
						logoImg.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the toolbar title with the theme's app title; an empty title leaves the current
	 * text in place.
	 */
	public static void ChangeToolbarTitle(Activity activity)
	{
		try
		{
			com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme t = DatabaseManager.Instance().getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(activity.getApplicationContext()));

			if (t.get_id() != -1)
			{
				if (activity.findViewById(R.id.toolbar) != null)
					if (!t.get_appTitle().equalsIgnoreCase(""))
						((TextView) activity.findViewById(R.id.actionBarTitleText)).setText(t.get_appTitle());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Colors the toolbar title text, the toolbar text button and the toolbar background. The early
	 * return means a screen without a toolbar is left untouched whether or not a theme exists.
	 */
	public static void RecolorToolbar(Activity activity)
	{
		try
		{
			Theme t = DatabaseManager.init(activity.getApplicationContext()).getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(activity.getApplicationContext()));

			if (activity.findViewById(R.id.toolbar) == null)
			{
				return;
			}

			if (t.get_id() != -1)
			{
				// An empty text color means black, not "keep the current color".
				if (!t.get_navBarTextColor().equals(""))
				{
					((TextView) activity.findViewById(R.id.actionBarTitleText)).setTextColor(Color.parseColor(t.get_navBarTextColor()));
					((Button) activity.findViewById(R.id.bToolbarTextButton)).setTextColor(Color.parseColor(t.get_navBarTextColor()));
				}
				else
				{
					((TextView) activity.findViewById(R.id.actionBarTitleText)).setTextColor(Color.BLACK);
					((Button) activity.findViewById(R.id.bToolbarTextButton)).setTextColor(Color.BLACK);
				}
				// An empty background color leaves the toolbar background as it is, unlike the
				// no-theme branch, which forces white.
				if (!t.get_navBarBgColor().equals(""))
				{
					activity.findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor(t.get_navBarBgColor()));
				}
			}
			else // no theme: restore the default colors
			{
				if (activity.findViewById(R.id.actionBarTitleText) != null)
					((TextView) activity.findViewById(R.id.actionBarTitleText)).setTextColor(Color.BLACK);

				if (activity.findViewById(R.id.bToolbarTextButton) != null)
					((Button) activity.findViewById(R.id.bToolbarTextButton)).setTextColor(Color.BLACK);

				if (activity.findViewById(R.id.toolbar) != null)
					activity.findViewById(R.id.toolbar).setBackgroundColor(Color.WHITE);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike the other methods, this one has no try/catch, so an empty or malformed text color
	 * makes Color.parseColor throw IllegalArgumentException to the caller.
	 */
	public static int GetThemeTitleColor(Activity activity)
	{
		Theme t = DatabaseManager.init(activity.getApplicationContext()).getThemeAdaptor()
				.getByActionCenterId(AcUtils.GetCurrentActionCenterId(activity.getApplicationContext()));
		return Color.parseColor(t.get_navBarTextColor());
	}

	/**
	 * Returns the raw theme row, including the id -1 "no theme" case; callers must check the id
	 * themselves.
	 */
	public static Theme GetCurrentTheme(Activity activity)
	{
		return DatabaseManager.init(activity.getApplicationContext()).getThemeAdaptor()
				.getByActionCenterId(AcUtils.GetCurrentActionCenterId(activity.getApplicationContext()));
	}

	/**
	 * Same text color rule as the toolbar title: theme text color if set, otherwise black, and
	 * black when there is no theme. A null view is skipped in both branches.
	 */
	public static void RecolorTextView(Activity activity, TextView tv)
	{
		try
		{
			Theme t = DatabaseManager.init(activity.getApplicationContext()).getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(activity.getApplicationContext()));

			if (t.get_id() != -1 && tv != null)
			{
				if (!t.get_navBarTextColor().equals(""))
				{
					tv.setTextColor(Color.parseColor(t.get_navBarTextColor()));
				}
				else
				{
					tv.setTextColor(Color.BLACK);
				}

			}
			else
			{ // no theme: restore the default color
				if (tv != null)
					tv.setTextColor(Color.BLACK);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void RecolorButtonText(Activity activity, Button t)
	{
		try
		{
			Theme theme = DatabaseManager.init(activity.getApplicationContext()).getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(activity.getApplicationContext()));

			if (theme.get_id() != -1 && t != null)
			{
				if (!theme.get_navBarTextColor().equals(""))
				{
					t.setTextColor(Color.parseColor(theme.get_navBarTextColor()));
				}
				else
				{
					t.setTextColor(Color.BLACK);
				}

			}
			else
			{ // no theme: restore the default color
				if (t != null)
					t.setTextColor(Color.BLACK);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Only two text colors are recognized: white or empty gives white text and "#000000" gives
	 * black, compared case-insensitively. Any other color leaves the text unchanged. The theme id
	 * is not checked here.
	 */
	public static void RecolorText_to_ScanIconColor(Context context, Button b)
	{
		try
		{
			com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme theme = DatabaseManager.Instance().getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(context));

			if ((theme.get_buttonsTextColor().equalsIgnoreCase("#FFFFFF") || theme.get_buttonsTextColor().equals("")))
			{
				b.setTextColor(Color.WHITE);
			}
			else if (theme.get_buttonsTextColor().equalsIgnoreCase("#000000"))
			{
				b.setTextColor(Color.BLACK);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * TextView overload with the same white/black mapping as the Button version above.
	 */
	public static void RecolorText_to_ScanIconColor(Context context, TextView b)
	{
		try
		{
			com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme theme = DatabaseManager.Instance().getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(context));

			if ((theme.get_buttonsTextColor().equalsIgnoreCase("#FFFFFF") || theme.get_buttonsTextColor().equals("")))
			{
				b.setTextColor(Color.WHITE);
			}
			else if (theme.get_buttonsTextColor().equalsIgnoreCase("#000000"))
			{
				b.setTextColor(Color.BLACK);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Tints the scan button background with the theme button color and picks a white or black
	 * barcode icon to match the button text color. A deleted theme is treated like no theme and
	 * leaves the button alone.
	 */
	public static void RecolorACScanButton(Context context, ImageButton b)
	{
		try
		{
			com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme theme = DatabaseManager.Instance().getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(context));

			if (theme.get_id() != -1 && !theme.is_deleted())
			{
				if (b != null)
				{
					Drawable drawable = context.getResources().getDrawable(R.drawable.actioncenter_scan_button);
					if (drawable != null)
					{
						// A missing or empty background color falls back to the fixed default
						// color string instead of skipping the tint.
						String colorString = (theme.get_buttonsBgColor() != null && !theme.get_buttonsBgColor().isEmpty()) ? theme.get_buttonsBgColor() : "#F25600";
						// mutate() gives this drawable its own state, so the color filter does not
						// spread to other users of the same resource. SRC_ATOP paints the color
						// only over the drawable's opaque pixels, so its shape is kept.
						drawable = drawable.mutate();
						drawable.setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_ATOP);
						b.setBackgroundDrawable(drawable);
					}

					// The icon follows the same white/black rule as RecolorText_to_ScanIconColor;
					// any other text color keeps whatever icon the button already has.
					if ((theme.get_buttonsTextColor().equalsIgnoreCase("#FFFFFF") || theme.get_buttonsTextColor().equals("")))
					{
						b.setImageResource(R.drawable.ic_barcode_scan);
					}
					else if (theme.get_buttonsTextColor().equalsIgnoreCase("#000000"))
					{
						b.setImageResource(R.drawable.ic_barcode_scan_black);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Restores the untinted background and the default white icon; it needs a non-null button.
	 */
	public static void ResetACScanButton(Context context, ImageButton b)
	{
		b.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.actioncenter_scan_button));
		b.setImageResource(R.drawable.ic_barcode_scan);
	}

	/**
	 * Like RecolorACScanButton, but it requires a non-empty background color, and it tints the
	 * barcode-log icon itself with the text color, so any text color works here, not just black or
	 * white.
	 */
	public static void RecolorACBarcodeLoggerScanButton(Context context, ImageButton b)
	{
		try
		{
			com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme theme = DatabaseManager.Instance().getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(context));

			if (theme.get_id() != -1 && !theme.get_buttonsBgColor().equals("") && !theme.is_deleted())
			{
				if (b != null)
				{
					Drawable buttonBgDrawable = context.getResources().getDrawable(R.drawable.actioncenter_scan_button);
					if (buttonBgDrawable != null)
					{
						buttonBgDrawable = buttonBgDrawable.mutate();
						buttonBgDrawable.setColorFilter(Color.parseColor(theme.get_buttonsBgColor()), PorterDuff.Mode.SRC_ATOP);
						b.setBackgroundDrawable(buttonBgDrawable);
					}

					Drawable barcodesLoggerImgDrawable = context.getResources().getDrawable(R.drawable.ic_barcodes_log_scan);
					if (barcodesLoggerImgDrawable != null)
					{
						barcodesLoggerImgDrawable = barcodesLoggerImgDrawable.mutate();
						// An empty text color is tinted white.
						barcodesLoggerImgDrawable.setColorFilter(
								Color.parseColor(theme.get_buttonsTextColor().equals("") ? "#FFFFFF" : theme.get_buttonsTextColor()),
								PorterDuff.Mode.SRC_ATOP);
						b.setImageDrawable(barcodesLoggerImgDrawable);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Tints the button's existing background rather than replacing it, and sets the text color,
	 * falling back to white when it is empty. Nothing changes without a theme or a background
	 * color.
	 */
	public static void RecolorOtherACCustomScanButton(Context context, Button b)
	{
		if (b == null)
			return;

		try
		{
			com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme theme = DatabaseManager.Instance().getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(context));

			if (theme.get_id() != -1 && !theme.get_buttonsBgColor().equals(""))
			{
				b.getBackground().mutate().setColorFilter(Color.parseColor(theme.get_buttonsBgColor()), PorterDuff.Mode.SRC_ATOP);
				b.setTextColor(Color.parseColor(theme.get_buttonsTextColor().equals("") ? "#FFFFFF" : theme.get_buttonsTextColor()));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Swaps in the round button background and then tints it. Replacing the background must come
	 * first, because the tint is applied to whatever getBackground returns. Text color is not
	 * changed.
	 */
	public static void ChangeButtonToCustomScanButton(Context context, Button b)
	{
		try
		{
			com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme theme = DatabaseManager.Instance().getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(context));

			if (theme.get_id() != -1 && !theme.get_buttonsBgColor().equals(""))
			{
				if (b != null)
				{
					b.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.actioncenter_round_button_normal));
					b.getBackground().mutate().setColorFilter(Color.parseColor(theme.get_buttonsBgColor()), PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * tintColorResId is a color resource id, resolved through ContextCompat.getColor, not an ARGB
	 * value. SRC_IN keeps only the drawable's alpha, so every visible pixel becomes the tint
	 * color.
	 */
	public static Drawable GetTintedDrawable(Context context, int originalDrawableResId, int tintColorResId)
	{
		Drawable originalDrawable = ContextCompat.getDrawable(context, originalDrawableResId).mutate();
		originalDrawable.setColorFilter(ContextCompat.getColor(context, tintColorResId), PorterDuff.Mode.SRC_IN);
		return originalDrawable;
	}

	/**
	 * Returns the drawable for the given resource, tinted with the theme's toolbar text color, or
	 * with its filter cleared when there is no theme or the color is empty. The drawable is
	 * returned even if the theme lookup throws.
	 */
	public static Drawable RecolorActionBarButtonDrawable(Context context, int originalDrawableResId)
	{
		Drawable toReturn = ContextCompat.getDrawable(context, originalDrawableResId);

		try
		{
			com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme theme = DatabaseManager.Instance().getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(context));

			if (toReturn != null)
			{
				if (theme.get_id() != -1 && !theme.get_navBarTextColor().equals(""))
				{
					toReturn = toReturn.mutate();
					toReturn.setColorFilter(Color.parseColor(theme.get_navBarTextColor()), PorterDuff.Mode.SRC_ATOP);
				}
				else
				{
					toReturn.setColorFilter(null);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Same rule as RecolorActionBarButtonDrawable, but it changes the drawable it is given instead
	 * of loading one.
	 */
	public static void RecolorDrawable(Context context, Drawable drawable)
	{
		try
		{
			com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme theme = DatabaseManager.Instance().getThemeAdaptor()
					.getByActionCenterId(AcUtils.GetCurrentActionCenterId(context));

			if (drawable != null)
			{
				if (theme.get_id() != -1 && !theme.get_navBarTextColor().equals(""))
				{
					drawable.mutate().setColorFilter(Color.parseColor(theme.get_navBarTextColor()), PorterDuff.Mode.SRC_ATOP);
				}
				else
				{
					drawable.setColorFilter(null);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Tints with the given color string; null or empty clears the filter. A color string that
	 * cannot be parsed is caught, and the drawable is returned as loaded.
	 */
	public static Drawable RecolorButtonDrawableToSpecificColor(Context context, int originalDrawableResId, String specificColor)
	{
		Drawable toReturn = ContextCompat.getDrawable(context, originalDrawableResId);

		if (toReturn != null)
		{
			try
			{
				if (specificColor != null && !specificColor.equalsIgnoreCase(""))
				{
					toReturn.setColorFilter(Color.parseColor(specificColor), PorterDuff.Mode.SRC_ATOP);
				}
				else
				{
					toReturn.setColorFilter(null);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
		return toReturn;
	}

	/**
	 * Sets the fill color of a row background for the three drawable types shown here; any other
	 * background type is left as it is. A null background or a bad color string raises an
	 * exception, which is caught and printed.
	 */
	public static void setRowBackgroundColor(View row, String color)
	{
		try
		{
			// mutate() comes before the type checks so that the color change stays on this row and
			// does not reach others using the same background resource.
			Drawable view = row.getBackground().mutate();
			if (view instanceof ShapeDrawable)
			{
				ShapeDrawable shapeDrawable = (ShapeDrawable) view;
				shapeDrawable.getPaint().setColor(Color.parseColor(color));
			}
			else if (view instanceof GradientDrawable)
			{
				GradientDrawable gradientDrawable = (GradientDrawable) view;
				gradientDrawable.setColor(Color.parseColor(color));
			}
			else if (view instanceof ColorDrawable)
			{
				ColorDrawable colorDrawable = (ColorDrawable) view;
				colorDrawable.setColor(Color.parseColor(color));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
