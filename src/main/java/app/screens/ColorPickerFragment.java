/*
 * Shows a color picker above a horizontal row of aspect-ratio entries taken from the "Ratio" asset
 * folder. Tapping an entry opens ActivityEdit in "COLOR" mode. The intent carries the tapped
 * position and the picker's color at that moment.
 */
package app.screens;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.ActivityEdit;
import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.adapter.ColorAdapter;
import com.fenvato.birthdaycardmaker.customview.ColorPicker;

import java.util.ArrayList;

public class ColorPickerFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<String> ratios;
    private ColorPicker colorPicker;
    private ColorAdapter colorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_color_picker, group, false);
        ratios = new ArrayList<>();
        colorPicker = rootView.findViewById(R.id.color_picker_view);
        recyclerView = rootView.findViewById(R.id.ratio_list_colorpicker);

        // The ratio row scrolls horizontally. The layout manager is set before loadRatios attaches
        // the adapter.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        loadRatios();
        return rootView;
    }

    private void loadRatios(){
        AssetManager assetManager = getActivity().getAssets();
        try {

            // list returns names relative to the folder, so each gets the "Ratio/" prefix to form
            // an asset path. For example, "a.png" becomes "Ratio/a.png".
            String[] aspectRatios = assetManager.list("Ratio");
            for(int i=0; i<aspectRatios.length; i++){
                ratios.add("Ratio/"+aspectRatios[i].toString());
                Log.d("ICON RATIO",aspectRatios[i].toString());
            }
        }catch (Exception e){
            // On failure the list stays empty, but the adapter is still attached below and shows
            // an empty row.
            e.printStackTrace();
        }

        colorAdapter = new ColorAdapter(getActivity(), false);
        colorAdapter.setItems(ratios);
        recyclerView.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener( new ColorAdapter.ColorClickListener() {
            @Override
            public void onItemClick(int p) {
                Intent intent = new Intent(getActivity(), ActivityEdit.class);
                intent.putExtra("IMAGE", "COLOR");
                // The position index is sent, not the asset path, so the receiver must match it
                // against the same ordering.
                intent.putExtra("RATIO", p);
                // The color is read when the tap happens, not when the fragment is created, so
                // later picker changes are included.
                intent.putExtra("COLORCODE", colorPicker.getColor());
                startActivity(intent);
            }
        });
    }

}
