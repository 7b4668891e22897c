/*
 * Binds summary items to a recycled row layout and styles each row by its numeric type, so
 * consecutive rows draw as grouped rounded cards. getView inflates a row once, caches its widgets
 * in a ViewHolder stored as the view's tag, and then calls initRows on every bind. initRows first
 * resets all widgets, then sets the text, icons, background shape, divider and icon click handler
 * for the row's type. For several types the background depends on the type of the next item. Icon
 * clicks use the MobilePackage given to the constructor to open either an image preview dialog or
 * SignatureActivity in preview mode.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.service.LoadPreviewImageAsyncTask;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.SignatureActivity;
import com.melvetor.mobile.scanapp.ui.views.SummaryActivity;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class SummaryListAdapter extends ArrayAdapter<SummaryActivity.SummaryScreenItem>{
    private Context _context;
    /**
     * The empty list is replaced in the constructor, so _items is the same list object handed to
     * the ArrayAdapter superclass, and position indexes match between them.
     */
    private ArrayList<SummaryActivity.SummaryScreenItem> _items = new ArrayList<SummaryActivity.SummaryScreenItem>();
    /**
     * Only the click handlers read this package: its image path, its signature, and its selected
     * sub events.
     */
    private MobilePackage _currentPackage;

    public SummaryListAdapter(Context context, int textViewResourceId, ArrayList<SummaryActivity.SummaryScreenItem> objects, MobilePackage mp)
    {
        super(context, textViewResourceId, objects);
        _items = objects;
        _context = context;
        _currentPackage = mp;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.view_summary_item, null);

            vh = new ViewHolder();
            vh.ivIcon1 = (ImageView) view.findViewById(R.id.ivIcon1);
            vh.tvText1 = (TextView) view.findViewById(R.id.tvText1);
            vh.tvText2 = (TextView) view.findViewById(R.id.tvText2);
            vh.ivIcon2 = (ImageView) view.findViewById(R.id.ivIcon2);
            vh.rlLayout = (RelativeLayout) view.findViewById(R.id.rlLayout);
            vh.vDivider = view.findViewById(R.id.vDivider);

            // Storing the holder as the tag lets a recycled view skip the findViewById lookups in
            // the else branch.
            view.setTag(vh);
        } else
        {
            vh = (ViewHolder) view.getTag();
        }

        // Runs for both new and recycled views, so initRows must fully overwrite any state left by
        // whichever item the view showed before.
        initRows(position, view, vh);
        return view;
    }

    private class ViewHolder{
        ImageView ivIcon1;
        TextView tvText1;
        TextView tvText2;
        ImageView ivIcon2;
        RelativeLayout rlLayout;
        View vDivider;

        ViewHolder(){}
    }

    private void initRows(final int position, View view, final ViewHolder vh)
    {
        // A recycled view keeps the visibility, colours, background and listener of its previous
        // item. For example, without this reset a type 2 header reusing a type 5 view would still
        // show the icon, the divider and the preview click handler.
        vh.ivIcon1.setVisibility(View.GONE);
        vh.ivIcon2.setVisibility(View.GONE);
        vh.vDivider.setVisibility(View.GONE);
        vh.tvText2.setVisibility(View.GONE);
        vh.vDivider.setVisibility(View.GONE);
        vh.tvText1.setTextColor(Color.BLACK);
        vh.tvText2.setTextColor(Color.GRAY);
        vh.tvText1.setTypeface(null, Typeface.NORMAL);
        vh.rlLayout.setBackgroundResource(R.color.transparent);
        vh.ivIcon2.setOnClickListener(null);

        switch(_items.get(position).get_type())
        {
            // A standalone row: bold title above a grey value, fully rounded background and a
            // visible divider.
            case 1:
                vh.tvText2.setVisibility(View.VISIBLE);
                vh.tvText1.setTypeface(null, Typeface.BOLD);
                vh.tvText1.setText(_items.get(position).get_text1());
                vh.tvText2.setText(_items.get(position).get_value());
                vh.vDivider.setVisibility(View.VISIBLE);
                vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                break;
            // Opens a group: bold title only, with only the top corners rounded, so the following
            // rows continue the same card.
            case 2:
                vh.tvText1.setText(_items.get(position).get_text1());
                vh.tvText1.setTypeface(null, Typeface.BOLD);
                vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
                break;
            case 3:
                vh.ivIcon1.setVisibility(View.VISIBLE);
                vh.tvText2.setVisibility(View.VISIBLE);
                // The icon is looked up by its name at runtime through getResIdentifier, not by a
                // compile-time id.
                vh.ivIcon1.setImageResource(getResIdentifier(_context, _items.get(position).get_icon1(), "drawable"));
                vh.tvText1.setText(_items.get(position).get_text1());
                vh.tvText2.setText(_items.get(position).get_value());
                // isLast is checked first, so the position+1 lookups only run when a next item
                // exists. With types [2, 3, 3], index 1 gets the flat white background and index
                // 2, being last, gets the bottom rounded corners and the divider.
                if(isLast(position) || _items.get(position+1).get_type()==2 || _items.get(position+1).get_type()==5)
                {
                    vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    vh.vDivider.setVisibility(View.VISIBLE);
                } else
                {
                    vh.rlLayout.setBackgroundResource(R.color.white1);
                }
                break;
            case 4:
                vh.tvText1.setTextColor(Color.GRAY);
                vh.tvText1.setText(_items.get(position).get_text1());
                // Unlike type 3, this type also closes the card before a type 6 row. The !isLast
                // guard keeps position+1 in range.
                if(!isLast(position) && (_items.get(position+1).get_type()==2 || _items.get(position+1).get_type()==5 || _items.get(position+1).get_type()==6))
                {
                    vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    vh.vDivider.setVisibility(View.VISIBLE);
                } else if(getPosition(_items.get(position)) == _items.size()-1) //there are cases (for example only text and certificate checkbox rows) when none of the previous condition works
                {
                    vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                } else
                {
                    vh.rlLayout.setBackgroundResource(R.color.white1);
                }
                break;
            case 5:
                vh.ivIcon2.setVisibility(View.VISIBLE);
                vh.tvText1.setTextColor(Color.BLACK);
                vh.tvText1.setTypeface(null, Typeface.BOLD);
                vh.tvText1.setText(_items.get(position).get_text1());
                vh.ivIcon2.setImageResource(getResIdentifier(_context, _items.get(position).get_icon2(), "drawable"));
                vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                vh.vDivider.setVisibility(View.VISIBLE);
                // A new listener is attached on each bind. It previews the package image, not
                // anything from the item.
                vh.ivIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewImage(_currentPackage.get_image());
                    }
                });
                break;
            case 6:
                vh.ivIcon2.setVisibility(View.VISIBLE);
                vh.tvText1.setTextColor(Color.BLACK);
                vh.tvText1.setTypeface(null, Typeface.BOLD);
                vh.tvText1.setText(_items.get(position).get_text1());
                vh.ivIcon2.setImageResource(getResIdentifier(_context, _items.get(position).get_icon2(), "drawable"));
                vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                vh.vDivider.setVisibility(View.VISIBLE);
                vh.ivIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the package has no signature, the click does nothing.
                        if(_currentPackage.get_signature()!=null) {
                            Intent intent = new Intent(_context, SignatureActivity.class);
                            intent.putExtra("SIGNATURE_NAME", _currentPackage.get_signature().get_name());
                            intent.putExtra("SIGNATURE_BITMAP", _currentPackage.get_signature().get_image());
                            intent.putExtra("previewOnly", true);
                            _context.startActivity(intent);
                        }
                    }
                });
                break;
            case 7:
                vh.tvText1.setTextColor(Color.GRAY);
                vh.ivIcon2.setVisibility(View.VISIBLE);
                vh.ivIcon2.setImageResource(getResIdentifier(_context, _items.get(position).get_icon2(), "drawable"));
                vh.tvText1.setText(_items.get(position).get_text1());
                if(!isLast(position) && (_items.get(position+1).get_type()==2 || _items.get(position+1).get_type()==5 || _items.get(position+1).get_type()==6))
                {
                    vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    vh.vDivider.setVisibility(View.VISIBLE);
                } else if(getPosition(_items.get(position)) == _items.size()-1)//there are cases (for example only text and certificate checkbox rows) when none of the previous condition works
                {
                    vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                } else
                {
                    vh.rlLayout.setBackgroundResource(R.color.white1);
                }
                vh.ivIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An item id of -1 returns at once. Otherwise the first selected sub event
                        // with the same id supplies the photo path, and nothing happens if none
                        // matches.
                        if(_items.get(position).get_id() == -1) return;
                        for(MobileSubEvent mse : _currentPackage.get_selectedSubEvents())
                        {
                            if(mse.get_id() == _items.get(position).get_id())
                            {
                                previewImage(mse.get_inputPhotoPath());
                                break;
                            }
                        }
                    }
                });
                break;
            case 8:
                vh.tvText1.setTextColor(Color.GRAY);
                vh.ivIcon2.setVisibility(View.VISIBLE);
                vh.ivIcon2.setImageResource(getResIdentifier(_context, _items.get(position).get_icon2(), "drawable"));
                vh.tvText1.setText(_items.get(position).get_text1());
                // This condition matches type 7 but also checks that the next item is not null
                // before reading its type.
                if(!isLast(position) && _items.get(position+1)!=null && (_items.get(position+1).get_type()==2 || _items.get(position+1).get_type()==5 || _items.get(position+1).get_type()==6))
                {
                    vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    vh.vDivider.setVisibility(View.VISIBLE);
                } else if(getPosition(_items.get(position)) == _items.size()-1)//there are cases (for example only text and certificate checkbox rows) when none of the previous condition works
                {
                    vh.rlLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                } else
                {
                    vh.rlLayout.setBackgroundResource(R.color.white1);
                }
                vh.ivIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup matches type 7's, but the matching sub event's signature name
                        // and image are opened in SignatureActivity instead of an image preview.
                        if(_items.get(position).get_id() == -1) return;
                        for(MobileSubEvent mse : _currentPackage.get_selectedSubEvents())
                        {
                            if(mse.get_id() == _items.get(position).get_id())
                            {
                                Intent intent = new Intent(_context, SignatureActivity.class);
                                intent.putExtra("SIGNATURE_NAME", mse.get_signatureName());
                                intent.putExtra("SIGNATURE_BITMAP", mse.get_inputImage());
                                intent.putExtra("previewOnly", true);
                                _context.startActivity(intent);
                                break;
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Resolves a resource by name and type within the application's own package.
     * Resources.getIdentifier returns 0 when no resource has that name.
     */
    private int getResIdentifier(Context context, String imageName , String resourceName)
    {
        return context.getResources().getIdentifier(imageName, resourceName, context.getApplicationContext().getPackageName());
    }

    /**
     * True only for the final index. For example, with 5 items only position 4 returns true.
     */
    private boolean isLast(int position)
    {
        if(_items.size() == position+1)
            return true;

        return false;
    }

    /**
     * The dialog is shown right away with the image hidden and the progress bar visible. The async
     * task then receives the dialog itself, the file name and the screen size held in
     * ProductionActivity's static fields.
     */
    private void previewImage(String filename)
    {
        final Dialog v = new Dialog(_context);
        v.requestWindowFeature(Window.FEATURE_NO_TITLE);
        v.setContentView(R.layout.dialog_picture);
        ImageView iv = (ImageView) v.findViewById(R.id.ivPicturePreview);
        ProgressBar pb = (ProgressBar) v.findViewById(R.id.pbPicturePreview);
        iv.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);

        v.show();

        LoadPreviewImageAsyncTask task = new LoadPreviewImageAsyncTask(_context, v, filename, true, ProductionActivity.screenWidth, ProductionActivity.screenHeight);
        task.execute();
    }
}
