/*
 * Fetches the catalog page's questionnaire from the questionnaire service instead of taking it
 * from the intent, then hands it to the inherited screens. The request runs on the inherited
 * background thread through runInBackground. Its result comes back in a one-slot array and is
 * shown on the main thread. When nothing usable came back, the activity shows a connection message
 * and closes.
 */
package com.qualadex.android.activity;

import android.widget.Toast;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.Locale;

/**
 * The questionnaire of a catalog page ("internal_catalog_questionnaire", request 81), started with
 * FragmentFactory.startCatalogQuestionnaireForResults: resource id = the questionnaire's id, the
 * page under "key_extra_bundle_asset" and type "Catalog". The questionnaire is loaded from the
 * questionnaire service and always starts at the welcome screen; completing it grants the page's
 * free add-on, and the RESULT_OK intent (this activity's own, holding the page) lets BaseActivity
 * open the add-on's dashboard.
 */
public class QuestionnaireCatalogActivity extends QuestionnaireOnboardingActivity {

    @Override
    void loadQuestionnaire() {
        // A questionnaire restored from saved state already holds the user's position and answers,
        // so it is shown again without fetching it.
        if (mQuestionnaire != null && mQuestionnaire.getQuestion() != null) {
            showCurrent();
            return;
        }

        final int questionnaireId = mNavigationItemAsset.getResourceId();
        Debug.v("questionnaireId: %d, catalogPage: %s", questionnaireId, mCatalogPageAsset);
        // Lambdas can only read effectively final locals, so the background step writes its result
        // into this one-element array for the main-thread step to read.
        final Questionnaire[] loaded = new Questionnaire[1];
        runInBackground(() -> {
            final UserAsset userAsset = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
            // With no active user or a non-positive id, loaded[0] stays null, and the main-thread
            // step turns that into the message and finish().
            if (userAsset == null || questionnaireId <= 0) {
                return;
            }
            final Response response = new NetworkClient.Builder(this)
                    .method(NetworkClient.Method.GET)
                    .userAsset(userAsset)
                    .url("https://questionnaire-api.example/api/v3" + String.format(Locale.US, "/questionnaires/%1$d", questionnaireId))
                    .buildAndRunSynchronously();
            Debug.v("response: %s", response);
            // A failed request or an empty asset list also leaves loaded[0] null. Only the first
            // parsed questionnaire is used, after it is set up with the user's data and the
            // catalog page.
            if (response.getSuccessful()) {
                final ResponseData<Questionnaire> responseData = AssetFactory.createAssetsFromResponse(Questionnaire.class, response.getContent());
                if (!responseData.assets.isEmpty()) {
                    final Questionnaire questionnaire = responseData.assets.get(0);
                    QuestionnaireHelper.setupQuestionnaireWithUserData(this, questionnaire, userAsset, mCatalogPageAsset);
                    loaded[0] = questionnaire;
                }
            }
        }, () -> {
            // A questionnaire without a current question cannot show any screen, so it is treated
            // the same as a failed load.
            mQuestionnaire = loaded[0];
            if (mQuestionnaire == null || mQuestionnaire.getQuestion() == null) {
                Toast.makeText(this, R.string.check_your_internet_connection, Toast.LENGTH_LONG).show();
                finish();
            } else {
                showCurrent();
            }
        });
    }
}
