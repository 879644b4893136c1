/*
 * Shows template categories read from the JSON saved in preferences under "TemplateData27", with
 * no bundled fallback. Categories with neither an "en" name nor a name in the device language are
 * dropped. More than one remaining category shows as a vertical list, exactly one shows as a grid
 * of its items, and otherwise the shared empty layout stays visible. loadCategories works
 * synchronously, so onCreateView can judge emptiness from the adapter right after calling it.
 */
package app.screens;

import app.support.GridSpacingDecoration;
import app.support.PrefsHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.adapter.CategoryAdapter;
import com.fenvato.birthdaycardmaker.adapter.SingleCategoryAdapter;
import com.fenvato.birthdaycardmaker.data.CategoryList;

import java.util.Locale;

public class CategoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private PrefsHelper cardStore;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      View view = inflater.inflate(R.layout.fragment_card_list, group, false);
      cardStore = new PrefsHelper(getActivity());
      recyclerView = view.findViewById(R.id.card_list);
      loadCategories();
      // Works only because loadCategories has already finished. A blank preference, a parse
      // failure or too few categories all leave the adapter null, which makes the empty layout
      // visible.
      view.findViewById(R.id.empty_layout).setVisibility(recyclerView.getAdapter() == null ? View.VISIBLE : View.GONE);
      return view;
    }

    private void loadCategories(){

      // A blank stored string skips everything below, so no adapter is set.
      if(!cardStore.getString("TemplateData27").equals("")){
          CategoryList categories = null;
          try {
              // If parsing throws, categories stays null and the null checks below skip the
              // filtering and display.
              categories =  new Gson().fromJson(cardStore.getString("TemplateData27"), CategoryList.class);
          } catch (Exception e) {
              e.printStackTrace();
          }

          // Remove cards which are not related to the device Locale
          if(categories != null && categories.getCategory() != null)
              for (int i = 0; i < categories.getCategory().size(); i++) {

                  // A category stays when its name map has "en" or the device language code. For
                  // example, with device language "es", one named only in "it" is removed.
                  if (categories.getCategory().get(i).getName().containsKey("en") || categories.getCategory().get(i).getName().containsKey(Locale.getDefault().getLanguage())) {

                  } else {
                      categories.getCategory().remove(i);
                      // Steps back after removal because the following category has shifted into
                      // index i and still needs its check.
                      i--;
                  }
              }


          if(categories != null) {

              if (categories.getCategory() != null)
                  for (int i = 0; i < categories.getCategory().size(); i++) {

                      if (categories.getCategory().get(i).getName().containsKey("en") || categories.getCategory().get(i).getName().containsKey(Locale.getDefault().getLanguage())) {

                      } else {
                          categories.getCategory().remove(i);
                          i--;
                      }
                  }

              // A list of several categories uses CategoryAdapter in a plain vertical list.
              if(categories.getCategory() != null && categories.getCategory().size() > 1) {
                  CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(), categories.getCategory());
                  LinearLayoutManager categoryLinearLayout = new LinearLayoutManager(getActivity());
                  categoryLinearLayout.setOrientation(LinearLayoutManager.VERTICAL);
                  recyclerView.setLayoutManager(categoryLinearLayout);
                  recyclerView.setAdapter(categoryAdapter);
                  recyclerView.setVisibility(View.VISIBLE);
              }else if(categories.getCategory() != null && categories.getCategory().size() == 1) {
                  SingleCategoryAdapter singleCategoryAdapter = new SingleCategoryAdapter(getActivity(), categories.getCategory().get(0), false);
                  // With one category, its getGrid value sets the column count, and the same value
                  // feeds the spacing decoration below.
                  LinearLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), categories.getCategory().get(0).getGrid());
                  linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                  recyclerView.setLayoutManager(linearLayoutManager);
                  GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(categories.getCategory().get(0).getGrid(), getResources().getDimensionPixelSize(R.dimen.margin_small), true);
                  recyclerView.addItemDecoration(gridSpacingDecoration);
                  recyclerView.setAdapter(singleCategoryAdapter);
              }
          }
      }
    }
}
