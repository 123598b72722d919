/*
 * Shows Download items as photo rows, each with a delete button that runs a DeletePrivate task
 * with the item's GetImei() value. On a result other than -1 it removes the row and lowers the
 * shared photo count in the app config. Rows whose GetImei() is "0" hide the button. Rows follow
 * the usual ArrayAdapter recycling, so every bind resets image, visibility and listener.
 */
package com.jaltelin.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;
import com.jaltelin.love.model.Download;
import com.jaltelin.love.services.DeletePrivate;

import java.util.ArrayList;

public class AdapterListPrivate extends ArrayAdapter<Download> {

    /**
     * Context and list as passed to the constructor; getView uses getContext() and getItem()
     * instead of these fields.
     */
    Context context;
    ArrayList<Download> arrayList;

    public AdapterListPrivate(Context context, ArrayList<Download> arrayItems) {
        // The layout id passed here is the same one getView inflates itself, since getView is
        // overridden.
        super(context, R.layout.privateph_template, arrayItems);

        this.arrayList = arrayItems;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Get the data item for this position
        final Download user = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.privateph_template, parent, false);
        }

        // Lookup view for data population
        ImageView imageViewPrivate = (ImageView) convertView.findViewById(R.id.imageViewPrivatePhoto);
        // Set on every bind so that a recycled row does not keep the bitmap of the row it showed
        // before.
        imageViewPrivate.setImageBitmap(user.GetFoto());

        ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.DeletePrivatePhoto);
        // Both branches are needed because a recycled view keeps whatever visibility its previous
        // row had.
        if(user.GetImei().equals("0")) {
            imageButton.setVisibility(View.GONE);
        } else {
            imageButton.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each bind so the captured user always matches the row now
        // shown.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    // The result comes back in onPostExecute, so the screen does not wait for the
                    // server. Any exception while starting the call shows "Error".
                    new DeletePrivate() {
                        @Override
                        protected void onPostExecute(Integer res) {
                            // -1 is the only value treated as failure; any other result counts as
                            // a successful delete.
                            if (res != -1) {
                                remove(user);
                                notifyDataSetChanged();

                                // Read, decrement and write back the counter, e.g. 5 stored photos
                                // becomes 4 after one delete.
                                int photos = AnalyticsApplication.getConfig().getPhotos();
                                    photos--;
                                AnalyticsApplication.getConfig().setPhotos(photos);

                            } else {
                                // v is the clicked button captured from onClick, so the toast uses
                                // its context.
                                Toast.makeText(v.getContext(), "Error",Toast.LENGTH_SHORT).show();

                            }
                        }
                    }.execute(new String[]{user.GetImei()});



                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "Error", Toast.LENGTH_SHORT).show();

                }


            }
        });

        // Return the completed view to render on screen
        return convertView;

    }
}
