/*
 * Builds the greeting-card list from a JSON catalog. It prefers the copy saved in preferences
 * under "CardsData27" and falls back to the bundled Cards.json asset when that copy is blank or
 * throws while parsing. Cards with neither an "en" name nor a name in the device language are
 * dropped. Two or more remaining cards show as a vertical list, exactly one shows as a grid of its
 * own items, and any other outcome shows the empty layout. onCreateView looks up both views before
 * loadCards runs, because loadCards writes to them.
 */
package app.screens;

import utils.AssetJsonReader;

import app.support.GridSpacingDecoration;
import app.support.PrefsHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.adapter.CardsAdapter;
import com.fenvato.birthdaycardmaker.adapter.SingleCardAdapter;
import com.fenvato.birthdaycardmaker.data.CardCatalog;

import java.util.Locale;

public class CardListFragment extends Fragment {

    private RelativeLayout emptyLayout;
    private RecyclerView cardList;
    private PrefsHelper cardStore;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_card_list, group, false);
        cardStore = new PrefsHelper(getActivity());
        cardList = view.findViewById(R.id.card_list);
        emptyLayout = view.findViewById(R.id.empty_layout);
        loadCards();
        return view;
    }

    private void loadCards() {


        CardCatalog cardCatalog = null;
        // A blank stored string goes straight to the bundled asset in the else branch. A stored
        // string that throws while parsing reaches the same asset through the catch below.
        if(!cardStore.getString("CardsData27").equals("")){
            try {
                cardCatalog = new Gson().fromJson(cardStore.getString("CardsData27"), CardCatalog.class);
            } catch (Exception e) {
                e.printStackTrace();
                // If the asset read or parse also throws, cardCatalog stays null and the empty
                // layout is shown at the end.
                try {

                    AssetJsonReader assetJsonReader = new AssetJsonReader(getActivity());
                    cardCatalog = new Gson().fromJson(assetJsonReader.readAsset("Cards.json"), CardCatalog.class);

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }else{
            try {

                AssetJsonReader assetJsonReader = new AssetJsonReader(getActivity());
                cardCatalog = new Gson().fromJson(assetJsonReader.readAsset("Cards.json"), CardCatalog.class);

            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (cardCatalog != null) {
            // Remove cards which are not related to the device Locale
            if(cardCatalog.getCards() != null)
                for (int i = 0; i < cardCatalog.getCards().size(); i++) {

                    // The empty branch keeps the card. For example, with device language "fr", a
                    // card whose name map has only "de" is removed, while one with "en" or "fr"
                    // stays.
                    if (cardCatalog.getCards().get(i).getName().containsKey("en") || cardCatalog.getCards().get(i).getName().containsKey(Locale.getDefault().getLanguage())) {

                    } else {
                        cardCatalog.getCards().remove(i);
                        // remove shifts later cards one place left, so the index steps back to
                        // check the card that moved into slot i. Without this, the card right
                        // after each removed one would be skipped.
                        i--;
                    }
                }

            if(cardCatalog.getCards() != null && cardCatalog.getCards().size() > 1) {
                CardsAdapter cardsAdapter = new CardsAdapter(getActivity(), cardCatalog.getCards());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                cardList.setLayoutManager(linearLayoutManager);
                cardList.setAdapter(cardsAdapter);
                cardList.setVisibility(View.VISIBLE);
            }else if(cardCatalog.getCards() != null && cardCatalog.getCards().size() == 1) {
                SingleCardAdapter singleCardAdapter = new SingleCardAdapter(getActivity(), cardCatalog.getCards().get(0), false);
                // GridLayoutManager extends LinearLayoutManager, so the variable type fits. The
                // span count is the single card's own getGrid value.
                LinearLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), cardCatalog.getCards().get(0).getGrid());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                cardList.setLayoutManager(linearLayoutManager);
                // Uses the same span count as the layout manager so that the spacing lines up with
                // the columns.
                GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(cardCatalog.getCards().get(0).getGrid(), getResources().getDimensionPixelSize(R.dimen.margin_small), true);
                cardList.addItemDecoration(gridSpacingDecoration);
                cardList.setAdapter(singleCardAdapter);
            }
        }
        // Only the two branches above set an adapter, so a null adapter covers a null catalog, a
        // null card list and zero cards left after filtering.
        emptyLayout.setVisibility(cardList.getAdapter() == null ? View.VISIBLE : View.GONE);
    }
}
