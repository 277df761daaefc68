/*
 * Runs an ad waterfall. parseMediation fills a list sorted by index from the "mediations" array,
 * and mediation() takes the next entry and starts a request through a banner or native wrapper.
 * The wrapper's listener reports back through onLoadFail, which moves on to the next entry, or
 * onLoadSuccess, which passes the result to the MediationListener. For native ads,
 * addMediationViewBinder must register a wrapper before mediation() reaches an entry of that type,
 * and lifecycle calls and show() go to the current wrapper.
 */
package com.altelin.exelbid.lib.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.kakao.adfit.ads.na.AdFitNativeAdLayout;
import com.altelin.exelbid.lib.ads.model.AdFormat;
import com.altelin.exelbid.lib.utils.ExelLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediationManager {

    Context context;
    ArrayList<MediationInfo> mediationInfos;
    /**
     * Native wrappers prepared by addMediationViewBinder, keyed by network. Banner wrappers are
     * never stored here.
     */
    HashMap<MediationType, AbstractMediation> mediations = new HashMap<>();
    AbstractMediation currentMediation;
    MediationListener listener;
    AdFormat format;

    public MediationManager(Context context, AdFormat format) {
        this.context = context;
        this.format = format;
        mediationInfos = new ArrayList<>();
    }

    public void addMediationViewBinder(MediationType type, View view, Object... objects) {
        // Registers a wrapper only for a native ad of type ADFIT whose first extra object is an
        // AdFitNativeAdLayout. Anything else is ignored silently.
        if (format == AdFormat.NATIVE) {
            if (type == MediationType.ADFIT) {
                if (objects != null && objects.length >= 1) {
                    if (!(objects[0] instanceof AdFitNativeAdLayout))
                        return;

                    try {
                        // If the AdFit native classes are missing at runtime, the catch logs it
                        // and no wrapper is stored, so native ADFIT entries are later skipped.
                        if (Class.forName("com.kakao.adfit.ads.na.AdFitNativeAdView") == null)
                            return;

                        NativeMediation mediation = new NativeMediation(context, this);
                        // The whole array is passed on: objects[0] is the layout, and an optional
                        // AdFitAdInfoIconPosition can be objects[1].
                        mediation.addObject(objects);
                        mediation.setView(view);
                        mediations.put(type, mediation);

                    } catch (ClassNotFoundException ex) {
                        ExelLog.e("Mediation : Not found 'com.kakao.adfit.ads.na.AdFitNativeAdView'");
                    }
                }
            }
        }
    }

    public void clear() {
        currentMediation = null;
        listener = null;
        mediationInfos.clear();
    }

    private MediationInfo nextMediation() {
        if (mediationInfos.size() <= 0)
            return null;

        MediationInfo info = mediationInfos.get(0);
        ExelLog.e( "SEL INDEX : " + info.getIndex() + ", DATA ID : " + info.getId());
        mediationInfos.remove(0);

        return info;
    }

    public void exLogging(MediationLogAction action) {
        if (currentMediation == null) return;
        currentMediation.exLogging(action);
    }

    public void hide() {
        if (currentMediation != null) {
            currentMediation.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Tries the next entry. An entry that cannot run sets skip, and the method calls itself for
     * the following entry, so the recursion depth is limited by the list size. Example: an entry
     * of another type followed by an ADFIT entry with a non-Activity context are both skipped,
     * then the list is empty and listener.onFail() runs.
     */
    public void mediation() {
        currentMediation = null;
        final MediationInfo info = nextMediation();

        if (info == null) {
            if (listener != null)
                listener.onFail();

            return;
        }

        boolean skip = false;

        if (info.type == MediationType.ADFIT) {

            if (!(context instanceof Activity)) {
                skip = true;
            }
            else {
                if (format == AdFormat.BANNER || format == AdFormat.INTERSTITIAL) {
                    try {
                        // Throws ClassNotFoundException when the AdFit banner SDK is not on the
                        // classpath. The entry is then skipped instead of crashing.
                        Class clz = Class.forName("com.kakao.adfit.ads.ba.BannerAdView");
                        if (clz == null)
                            skip = true;
                    } catch (ClassNotFoundException ex) {
                        ExelLog.e("Mediation : Not found 'com.kakao.adfit.ads.ba.BannerAdView'");
                        skip = true;
                    }

                    if (!skip) {
                        if (currentMediation != null) {
                            currentMediation.onPause();
                            currentMediation.onDestroy();
                        }

                        currentMediation = new BannerMediation(context, info, this);
                        currentMediation.request();
                    }
                }

                else if (format == AdFormat.NATIVE) {
                    // View에 미디에이션 정보가 없으면 미디에이션 블럭
                    AbstractMediation mediation = mediations.get(info.type);
                    // No native wrapper was registered for this type, so there is no layout to
                    // bind to and the entry is skipped.
                    if (mediation == null) {
                        skip = true;
                    }

                    else {
                        if (currentMediation != null) {
                            currentMediation.onPause();
                            currentMediation.onDestroy();
                        }

                        currentMediation = mediation;
                        // The same registered wrapper is reused across entries. Setting the info
                        // creates a new loader for the new unit id.
                        currentMediation.setMediationInfo(info);
                        currentMediation.request();
                    }
                }

                else {
                    skip = true;
                }
            }
        }
        else {
            skip = true;
        }

        if (skip)
            mediation();
    }

    public void onDestroy() {
        if (currentMediation != null)
            currentMediation.onDestroy();
    }

    /**
     * Called by a wrapper's listener on failure. It logs NOAD through the failing wrapper, then
     * starts the next entry, which replaces currentMediation.
     */
    public void onLoadFail() {
        exLogging(MediationLogAction.NOAD);
        mediation();
    }

    /**
     * The info argument is not read. The result is dropped when no listener is set or no wrapper
     * is current. Native loads pass null here, and their ad appears only when show() binds it.
     */
    public void onLoadSuccess(MediationInfo info, Object object) {
        if (listener != null) {
            if (currentMediation == null)
                return;

            listener.onLoad(object);
            exLogging(MediationLogAction.RES);
        }
    }

    public void onPause() {
        if (currentMediation != null)
            currentMediation.onPause();
    }

    public void onResume() {
        if (currentMediation != null)
            currentMediation.onResume();
    }

    public boolean parseMediation(JSONObject object) {
        mediationInfos.clear();

        JSONArray array = object.optJSONArray("mediations");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject mediatObj = array.optJSONObject(i);
                MediationInfo info = new MediationInfo(mediatObj);
                if (info.type != MediationType.NOT)
                    mediationInfos.add(info);
            }
        }

        // Returns false when no usable entry remains. True means mediation() has at least one
        // entry to try.
        if (mediationInfos.size() <= 0)
            return false;

        Collections.sort(mediationInfos, new MediationInfoComparator(this));

        return true;
    }

    public void setOnMediationListener(MediationListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (currentMediation != null)
            currentMediation.show();
    }
}
