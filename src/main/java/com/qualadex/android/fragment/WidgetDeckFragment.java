/*
 * Renders one horizontally scrolling card row per deck for a dashboard widget. A fragment-scoped
 * DecksAndCardsViewModel gets the widget asset in onCreate and loads data in every onResume. Each
 * published list of decks rebuilds the rows from scratch in createDecksAndCards. Each row gets its
 * own title, snapping RecyclerView and CardsAdapter, and its header opens that deck and logs an
 * analytics event. mDecksContainer is looked up in onViewCreated and must be set before the first
 * list arrives.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.StartSnapHelper;
import com.qualadex.android.viewmodel.DecksAndCardsViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetDeckFragment extends WidgetBaseFragment {

    public DecksAndCardsViewModel mDecksAndCardsViewModel;

    /**
     * The parent that every deck row is added to. It is assigned in onViewCreated, so it is null
     * until the view exists.
     */
    private ViewGroup mDecksContainer;

    /**
     * Rebuilds all rows for the given list, and a deck without cards produces no row. For example,
     * decks holding 4, 0 and 2 cards give two rows, in list order, for the first and third decks.
     */
    private void createDecksAndCards(@NonNull ArrayList<DeckAsset> deckAssets) {
        Debug.v();

        // Clearing first stops repeated deliveries, such as the reload on each resume, from
        // stacking duplicate rows.
        mDecksContainer.removeAllViews();

        for (DeckAsset deckAsset : deckAssets) {
            Debug.v("deckAsset: %s", deckAsset);

            if (deckAsset.getCards().size() > 0) {
                // Inflate the widget view that contains the title and recycler view.
                View inflatedView = LayoutInflater.from(activityContext).inflate(R.layout.widget_deck_view, mDecksContainer, false);
                ViewGroup headerView = inflatedView.findViewById(R.id.header);
                TextView titleView = inflatedView.findViewById(R.id.title);

                // Title
                titleView.setText(deckAsset.getTitle());

                inflatedView.findViewById(R.id.view_all).setVisibility(View.VISIBLE);

                // Click listener
                View.OnClickListener clickListener = view -> {
                    Debug.v();
                    Utils.openDeckAsset(activityContext, deckAsset);

                    // Log event.
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(activityContext.getString(R.string.property_dashboard_id), String.valueOf(navigationItemAsset.getResourceId()));
                    properties.put(activityContext.getString(R.string.property_dashboard_title), navigationItemAsset.getName());
                    properties.put(activityContext.getString(R.string.property_widget_id), String.valueOf(dashboardWidgetAsset.getId()));
                    properties.put(activityContext.getString(R.string.property_widget_type), dashboardWidgetAsset.getWidgetType());
                    properties.put(activityContext.getString(R.string.property_widget_title), dashboardWidgetAsset.getName());
                    properties.put(activityContext.getString(R.string.property_deck_id), String.valueOf(deckAsset.getId()));
                    properties.put(activityContext.getString(R.string.property_deck_title), deckAsset.getTitle());
                    properties.put(activityContext.getString(R.string.property_deck_type), deckAsset.getDeckType());

                    Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_viewed_widget), properties);
                };
                headerView.setOnClickListener(clickListener);

                // This represents the recycler view that displays the cards.
                RecyclerView recyclerView = inflatedView.findViewById(R.id.recycler_view);
                // The deck title also serves as the accessibility description of the card row.
                recyclerView.setContentDescription(deckAsset.getTitle());
                // Horizontal orientation without reversal lays the cards out in adapter order
                // along a single row.
                LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext, RecyclerView.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);

                StartSnapHelper snapHelper = new StartSnapHelper();
                snapHelper.attachToRecyclerView(recyclerView);

                // Set cards in the adapter.
                CardsAdapter cardsAdapter = new CardsAdapter(activityContext, navigationItemAsset, deckAsset, dashboardWidgetAsset);
                recyclerView.setAdapter(cardsAdapter);

                mDecksContainer.addView(inflatedView);
            }
        }
    }

    /**
     * Creates an instance of WidgetDeckFragment.
     *
     * @param navigationItemAsset the NavigationItemAsset
     * @param dashboardWidgetAsset the DashboardWidgetAsset
     * @return the WidgetDeckFragment
     */
    public static WidgetDeckFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                 @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetDeckFragment fragment = new WidgetDeckFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // ViewModel is backed by ViewModelStore in ViewModelStoreOwner (Activity or Fragment).
        mDecksAndCardsViewModel = new ViewModelProvider(this).get(DecksAndCardsViewModel.class);
        mDecksAndCardsViewModel.setDashboardWidgetAsset(dashboardWidgetAsset);
        mDecksAndCardsViewModel.getData().observe(this, deckAssets -> {
            // Create decks and cards.
            createDecksAndCards(deckAssets);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_widget_deck, container, false);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mDecksAndCardsViewModel.loadData(activityContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        setupView();

        // Looked up through mainView, which is the same view that onCreateView returned.
        mDecksContainer = mainView.findViewById(R.id.decks_container);
    }

}
