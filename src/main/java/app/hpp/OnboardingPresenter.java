/*
 * Builds the onboarding guide pages from a bundled JSON resource, validates a typed state name,
 * and decides what happens when a guide's action is taken. For a feature enabled in AppConfig, the
 * presenter shows a loading state, registers itself with TncManager as the listener and loads that
 * feature's terms. The listener callbacks onSkipped and onDismissed then hide the loading state
 * and move to the next screen. Disabled features go straight to the next screen.
 */
package app.hpp;

import app.tnc.TncManager;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.model.vehiclesupport.guides.GuideList;
import com.ralvivia.common.utils.CommonUtils;
import com.ralvivia.common.utils.GuideItem;
import com.ralvivia.common.utils.ResourceJsonReader;
import com.ralvivia.hondalink.connect.R;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import validation.StateNameResolver;

public class OnboardingPresenter implements contract.OnboardingContract, listener.OnboardingListener {

    private contract.OnboardingView view;

    public OnboardingPresenter(contract.OnboardingView view) {
        this.view = view;
        this.view.attachPresenter(this);
    }

    @Override
    public List loadOnboardingItems() {
        List<GuideItem> onboardingItemsList = new ArrayList<>();
        // The JSON is read from the raw resources on each call, so every call parses the file
        // again and builds a new list.
        ResourceJsonReader resourceJsonReader = new ResourceJsonReader(HondaApplication.getInstance().getResources(), R.raw.onboarding);
        GuideList guideList = (GuideList) resourceJsonReader.read(GuideList.class);
        // Every element of every feature becomes one item, in file order, each tagged with its
        // parent feature's id: features with 3 and 2 elements give 5 items.
        for (int typIndex = 0; typIndex < guideList.getFeatureList().length; typIndex++) {
            for (int featureIndex = 0; featureIndex < guideList.getFeatureList()[typIndex].getFeatureElements().length; featureIndex++) {
                GuideItem guideItem = new GuideItem();
                guideItem.setFeatureId(guideList.getFeatureList()[typIndex].getFeatureId());
                // Text fields pass through toSafeText and image names through toImageResource
                // before they are stored on the item.
                guideItem.setTitle(CommonUtils.toSafeText(guideList.getFeatureList()[typIndex].getFeatureElements()[featureIndex].getTitle()));

                guideItem.setPrimaryDescription(CommonUtils.toSafeText(guideList.getFeatureList()[typIndex].getFeatureElements()[featureIndex].getPrimaryDescription()));
                guideItem.setSecondaryDescription(CommonUtils.toSafeText(guideList.getFeatureList()[typIndex].getFeatureElements()[featureIndex].getSecondaryDescription()));

                guideItem.setImage1(CommonUtils.toImageResource(guideList.getFeatureList()[typIndex].getFeatureElements()[featureIndex].getImage1()));
                guideItem.setImage2(CommonUtils.toImageResource(guideList.getFeatureList()[typIndex].getFeatureElements()[featureIndex].getImage2()));
                guideItem.setImage3(CommonUtils.toImageResource(guideList.getFeatureList()[typIndex].getFeatureElements()[featureIndex].getImage3()));

                guideItem.setImageTitle1(CommonUtils.toSafeText(guideList.getFeatureList()[typIndex].getFeatureElements()[featureIndex].getImageTitle1()));
                guideItem.setImageTitle2(CommonUtils.toSafeText(guideList.getFeatureList()[typIndex].getFeatureElements()[featureIndex].getImageTitle2()));
                guideItem.setImageTitle3(CommonUtils.toSafeText(guideList.getFeatureList()[typIndex].getFeatureElements()[featureIndex].getImageTitle3()));
                onboardingItemsList.add(guideItem);
            }

        }
        return onboardingItemsList;
    }

    @Override
    public boolean isValidInput(String ubiStateTxt) {
        // Delegates entirely to StateNameResolver; no other check is made.
        return StateNameResolver.isValidStateName(ubiStateTxt);
    }

    @Override
    public void onGuideAction(String featureId) {
        //If TC is enabled. then call TnC module.
        if(AppConfig.getInstance().isEnabled(featureId)){
            view.showLoading();
            // Registration comes before loadTerms so that the presenter is already the listener
            // when TncManager reports back.
            TncManager.getInstance().register(this);
            TncManager.getInstance().loadTerms(featureId);
        }else{
            view.openNextScreen();
        }
    }

    @Override
    public void onSkipped() {
        // Skipping and dismissing the terms lead to the same result: the loading state is hidden
        // and the next screen opens.
        view.hideLoading();
        view.openNextScreen();
    }

    @Override
    public void onDismissed() {
        view.hideLoading();
        view.openNextScreen();
    }
}
