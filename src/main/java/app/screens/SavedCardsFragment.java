/*
 * Lists saved cards in a three-column grid and lets the user open, edit or delete them. Loads and
 * deletes run on one background thread, and each posts its UI update back to the main thread
 * through mainHandler. A load reads the list from CardManager and then builds a fresh adapter on
 * the main thread. A delete asks for confirmation, shows a progress dialog, removes and saves on
 * the background thread, and then refreshes the grid. isAlive stops new work after onDestroy, and
 * reloadOnResume makes a return from the editor reload the list.
 */
package app.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.GridSpacingDecoration;

import com.fenvato.birthdaycardmaker.ActivityEdit;
import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.adapter.SavedCardsAdapter;
import com.fenvato.birthdaycardmaker.customview.CTextView;
import com.fenvato.birthdaycardmaker.data.BirthdayCard;
import com.fenvato.birthdaycardmaker.data.CardManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SavedCardsFragment extends Fragment {

  private View rootView;
  private RecyclerView recyclerView;
  private CTextView emptyText;
  private SavedCardsAdapter cardsAdapter;
  /**
   * The field is replaced by each fetch on the executor thread and read by the click handlers on
   * the main thread.
   */
  private ArrayList<BirthdayCard> savedCards = new ArrayList<>();
  /**
   * Set when the editor is opened so the next onResume reloads the list.
   */
  private boolean reloadOnResume;
  private ExecutorService executor;
  /**
   * Cleared in onDestroy before the executor shuts down, so later load or delete requests return
   * instead of submitting work.
   */
  private AtomicBoolean isAlive;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
    rootView = inflater.inflate(R.layout.fragment_saved_cards, group, false);
    emptyText = rootView.findViewById(R.id.emptyText);
    recyclerView = rootView.findViewById(R.id.cards_allSavedCards);
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    int spacing =
        getResources().getDimensionPixelSize(R.dimen.saved_grid_spacing);
    recyclerView.addItemDecoration(new GridSpacingDecoration(3, spacing, true));
    // A single thread runs loads and deletes in the order they were queued. A view made again
    // from the back stack keeps the running thread; one made after onDestroy gets a new one.
    if (executor == null || executor.isShutdown()) {
      executor = Executors.newSingleThreadExecutor();
    }
    isAlive = new AtomicBoolean(true);
    reloadCards();
    return rootView;
  }

  private void reloadCards() {
    // Submitting to an executor after shutdownNow would throw RejectedExecutionException, so the
    // flag check comes first.
    if (!isAlive.get()) {
      return;
    }
    executor.execute(this::fetchCards);
  }

  private void fetchCards() {
    savedCards = CardManager.getInstance(getActivity()).getCardList();
    // Views may only be touched on the main thread, so the display step is posted rather than run
    // here.
    mainHandler.post(this::showCards);
  }

  private void showCards() {
    // An empty list leaves the layout's own visibility for the empty text and grid unchanged.
    if (!savedCards.isEmpty()) {
      emptyText.setVisibility(View.INVISIBLE);
      recyclerView.setVisibility(View.VISIBLE);
    }
    cardsAdapter = new SavedCardsAdapter(getActivity(), savedCards);
    cardsAdapter.setListener(
        new SavedCardsAdapter.SavedCardsListener() {

          @Override
          public void onCardClick(int p) {
            Intent intent = new Intent(getActivity(), ActivityEdit.class);
            intent.putExtra("BITMAPFROM", "SAVEDCARDS");
            // Position p indexes savedCards, the same list the adapter was built from.
            intent.putExtra("CARD_ID", savedCards.get(p).getCardId());
            startActivity(intent);
          }

          @Override
          public void onDeleteClick(int p) {
            confirmDelete(p);
          }
          @Override
          public void onEditClick(int p) {
            Intent intent = new Intent(getActivity(), ActivityEdit.class);
            intent.putExtra("CARD_ID", savedCards.get(p).getCardId());
            startActivity(intent);
            reloadOnResume = true;
          }
        });
    recyclerView.setAdapter(cardsAdapter);
  }

  private void confirmDelete(final int p) {
    AlertDialog.Builder deleteCardAlert = new AlertDialog.Builder(getActivity());
    deleteCardAlert.setMessage(getResources().getString(R.string.confirm_delete_card));
    deleteCardAlert.setPositiveButton(
        getResources().getString(R.string.done),
        (dialog, which) -> onDeleteConfirmed(p, dialog, which));
    deleteCardAlert.setNegativeButton(
        getResources().getString(R.string.cancel),
        (dialog, which) -> onDeleteCancelled(dialog, which));
    AlertDialog alert = deleteCardAlert.create();
    alert.show();
  }

  private void onDeleteConfirmed(final int p, DialogInterface dialog, int which) {
    deleteCardAsync(p);
  }

  private void deleteCardAsync(final int p) {
    if (!isAlive.get()) {
      return;
    }
    final ProgressDialog loading =
        ProgressDialog.show(getActivity(), "", getResources().getString(R.string.done));
    // Queued behind any pending load on the same single thread, so a delete never overlaps a
    // fetch.
    executor.execute(() -> deleteCard(p, loading));
  }

  private void deleteCard(int p, ProgressDialog loading) {
    // Removes by the card's id, then saves the whole list so the deletion persists.
    CardManager.getInstance(getActivity()).removeCardById(savedCards.get(p).getCardId());
    CardManager.getInstance(getActivity()).saveCardList();
    mainHandler.post(() -> onDeleteFinished(loading));
  }

  private void onDeleteFinished(ProgressDialog loading) {
    // The adapter may still be null if the first load has not been shown yet.
    if (cardsAdapter != null) {
      cardsAdapter.notifyDataSetChanged();
    }
    if (savedCards.isEmpty()) {
      emptyText.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    }
    loading.dismiss();
  }

  private static void onDeleteCancelled(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    isAlive.set(false);
    // shutdownNow interrupts a running task and drops any queued ones.
    executor.shutdownNow();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (reloadOnResume) {
      // Cleared before reloading so one edit causes exactly one reload.
      reloadOnResume = false;
      reloadCards();
    }
    if (cardsAdapter != null) {
      // Redraws the current adapter even when no reload happens.
      cardsAdapter.notifyDataSetChanged();
    }
  }
}
