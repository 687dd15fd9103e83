/*
 * Lets the user search for places by typing, and returns the chosen prediction to the calling
 * activity. onCreate binds the views and creates the Places client and list adapter. On a fresh
 * launch it also reveals the search card with a circular animation once layout has run. onStart
 * creates a session token and attaches the text watcher. Each text change cancels the pending
 * query and starts a new autocomplete request: success fills the list through
 * showAutocompletePredictions, and failure goes through handleError to an on-screen message.
 * Tapping a prediction puts its id, names and the session token in the result intent, then
 * finishes.
 */
package fred.weather3;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import fred.weather3.tools.DayNightAppCompatActivity;
import fred.weather3.tools.Logg;
import fred.weather3.tools.PlayServicesUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PlacePickerActivity extends DayNightAppCompatActivity {
    /**
     * Request code a caller can use when starting this activity for a result; the string constants
     * below are the extra keys of the returned intent.
     */
    public static final int REQUEST_CODE_PLACE = 2806;
    public static final String PARAM_SESSION_TOKEN = "place_picker_session_token";
    public static final String PARAM_PLACE_ID = "place_picker_place_id";
    public static final String PARAM_PLACE_SHORT_ADDRESS = "place_picker_place_name";
    public static final String PARAM_PLACE_ADDRESS = "place_picker_place_address";
    private static final LatLngBounds WORLD_BOUNDS = new LatLngBounds(new LatLng(-90, -180), new LatLng(90,
            180));
    /**
     * Passed to getFullText so the part of each prediction that matches the query is rendered in
     * bold in the list.
     */
    StyleSpan boldSpan;

    PlacesClient placesClient;
    ArrayAdapter predictionAdapter;
    LayoutAnimationController listAnimation;

    @BindView(R.id.search_box)
    protected AutoCompleteTextView mAutocompleteView;

    @BindView(R.id.error_message)
    protected TextView mErrorMessageTextView;

    @BindView(R.id.attribution)
    protected ImageView mAttributionImageView;

    @BindView(R.id.autocomplete_places)
    protected ListView mAutocompletePlacesListView;

    @BindView(R.id.search_card_layout)
    protected ViewGroup searchCardLayout;

    @BindView(R.id.button_clear)
    protected View buttonClear;

    /**
     * Latest predictions from a successful response, null until the first one arrives; list
     * positions index into it, so it must stay in step with the adapter contents.
     */
    private List<AutocompletePrediction> predictions;

    /**
     * Replaced in each onStart, sent with every query, and returned to the caller with the
     * selected place.
     */
    private AutocompleteSessionToken sessionToken;

    /**
     * Holds the token of the query in flight, so the next text change can cancel that request
     * before starting another.
     */
    private CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

    TextWatcher autocompleteWatcher = new TextWatcher() {
        // Predictions are stored before the refresh because showAutocompletePredictions reads them
        // through getPredictionTextResults.
        private void onPredictionsResponse(FindAutocompletePredictionsResponse response) {
            predictions = response.getAutocompletePredictions();
            showAutocompletePredictions();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text sends no query: it cancels a pending one and hides the list and
            // attribution.
            if (TextUtils.isEmpty(s)) {
                cancellationTokenSource.cancel();
                mAutocompletePlacesListView.setVisibility(View.GONE);
                mAttributionImageView.setVisibility(View.GONE);
            } else {
                // Cancel the previous query before starting a new one
                cancellationTokenSource.cancel();
                // A cancelled source stays cancelled, so a fresh one is made and its token is
                // attached only to this request.
                cancellationTokenSource = new CancellationTokenSource();
                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                        .setCancellationToken(cancellationTokenSource.getToken())
                        .setSessionToken(sessionToken)
                        .setQuery(s.toString())
                        .build();
                // Success replaces the predictions and redraws the list; failure shows an error
                // message instead.
                placesClient.findAutocompletePredictions(request)
                        .addOnSuccessListener(r -> onPredictionsResponse(r))
                        .addOnFailureListener(PlacePickerActivity.this::handleError);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Grows the search card from the centre of the clear button over 500 ms. It reads view
     * positions and sizes, so it only works after layout, which is why onCreate calls it from a
     * global layout listener.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void revealSearchCard() {
        // Left and top are relative to the button's parent; for example, left 900 and width 96
        // give centreX 948.
        int centerX = buttonClear.getLeft() + buttonClear.getWidth() / 2;
        int centerY = buttonClear.getTop() + buttonClear.getHeight() / 2;
        // The card's larger side is used as the end radius; for example, a 1080 by 400 card gets
        // 1080.
        float finalRadius = Math.max(searchCardLayout.getWidth(), searchCardLayout.getHeight());

        Animator ani = ViewAnimationUtils.createCircularReveal(searchCardLayout, centerX, centerY, 0, finalRadius);
        ani.setDuration(500L);

        // Made visible just before the start, so the card appears growing from radius 0.
        searchCardLayout.setVisibility(View.VISIBLE);
        ani.start();
    }

    /**
     * Empties the adapter so stale predictions are not shown beside the error; the list view's
     * visibility is left unchanged.
     */
    private void showErrorMessage(@StringRes int message) {
        predictionAdapter.clear();
        predictionAdapter.notifyDataSetChanged();
        mErrorMessageTextView.setVisibility(View.VISIBLE);
        mErrorMessageTextView.setText(message);
    }

    /**
     * Converts in order, so adapter position i matches predictions index i, which onItemClick
     * relies on.
     */
    protected List<CharSequence> getPredictionTextResults() {
        List<CharSequence> results = new ArrayList<>();
        for (AutocompletePrediction prediction : predictions) {
            results.add(prediction.getFullText(boldSpan));
        }
        return results;
    }

    /**
     * ApiException is mapped by its status code through PlayServicesUtils, while timeouts and
     * unknown hosts both show the offline message. Anything else is logged and shown as an
     * internal error.
     */
    protected void handleError(Throwable exception) {
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            showErrorMessage(PlayServicesUtils.getConnectionResultErrorId(apiException.getStatusCode()));

        } else if (exception instanceof SocketTimeoutException) {
            showErrorMessage(R.string.offline);

        } else if (exception instanceof UnknownHostException) {
            showErrorMessage(R.string.offline);

        } else {
            Logg.logHandledException(exception);
            showErrorMessage(R.string.INTERNAL_ERROR_error);
        }
    }

    /**
     * Both the back button and a tap on the root layout close the picker without calling
     * setResult, so the caller gets RESULT_CANCELED.
     */
    @OnClick({R.id.button_back, R.id.root_layout})
    public void onBack() {
        finish();
    }

    @OnClick(R.id.button_clear)
    public void onClear() {
        // Empty text reaches the watcher, which cancels any pending query and hides the list and
        // attribution.
        mAutocompleteView.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_picker);
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The reveal runs only on first creation and on Lollipop or later; after recreation the
        // card shows without animation.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewTreeObserver viewTreeObserver = searchCardLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Kept invisible until the first layout pass gives it a size; revealSearchCard
                // then makes it visible.
                searchCardLayout.setVisibility(View.INVISIBLE);
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealSearchCard();
                        // Removed after the first call so later layout passes do not replay the
                        // reveal.
                        searchCardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }

        boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        // Places is initialised with the key before createClient builds the client.
        Places.initialize(getApplicationContext(), getResources().getString(R.string.places_api_key));
        placesClient = Places.createClient(this);

        // Each row is inflated from place_item, with its text placed in that layout's text1 view.
        predictionAdapter = new ArrayAdapter<>(this, R.layout.place_item, android.R.id.text1);
        listAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.listview);

        // Both stay hidden until the first predictions arrive.
        mAutocompletePlacesListView.setVisibility(View.GONE);
        mAttributionImageView.setVisibility(View.GONE);

        mAutocompletePlacesListView.setAdapter(predictionAdapter);
    }

    /**
     * The position indexes predictions directly, which holds because the adapter was filled from
     * that same list in order. The primary text becomes the short address and the full text the
     * address, both without styling.
     */
    @OnItemClick(R.id.autocomplete_places)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AutocompletePrediction item = predictions.get(position);
        Intent intent = new Intent();
        intent.putExtra(PARAM_SESSION_TOKEN, sessionToken);
        intent.putExtra(PARAM_PLACE_ID, item.getPlaceId());
        intent.putExtra(PARAM_PLACE_SHORT_ADDRESS, item.getPrimaryText(null).toString());
        intent.putExtra(PARAM_PLACE_ADDRESS, item.getFullText(null).toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Sets the fade-out as the exit transition whenever the activity pauses, including when it
        // finishes.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new token per start, so queries made after the user returns to the activity belong to
        // a new session.
        sessionToken = AutocompleteSessionToken.newInstance();
        mAutocompleteView.addTextChangedListener(autocompleteWatcher);
        mAutocompleteView.requestFocus();
    }


    /**
     * If the list is already visible, its running animation is cleared and only the items change.
     * Otherwise the layout animation is set before the list is shown, so items animate in on first
     * appearance. A success also hides any earlier error message.
     */
    public void showAutocompletePredictions() {
        if (mAutocompletePlacesListView.getVisibility() == View.VISIBLE) {
            mAutocompletePlacesListView.clearAnimation();
        } else {
            mAutocompletePlacesListView.setLayoutAnimation(listAnimation);
            mAutocompletePlacesListView.setVisibility(View.VISIBLE);
            mAttributionImageView.setVisibility(View.VISIBLE);
        }
        mErrorMessageTextView.setVisibility(View.GONE);
        predictionAdapter.clear();
        predictionAdapter.addAll(getPredictionTextResults());
        predictionAdapter.notifyDataSetChanged();
    }
    /**
     * Gives the same message as an ApiException in handleError, taking a raw status code.
     */
    public void showStatusError(int statusCode) {
        showErrorMessage(PlayServicesUtils.getConnectionResultErrorId(statusCode));
    }

}
