/*
 * Manual test screen for popup and interstitial ads from several networks. A PopupAdManager built
 * from the application's ad network configs supplies a view that fills the test container. Most
 * buttons ask the manager to show an ad by a fixed numeric id; the others call show methods that
 * create or reuse a dedicated interstitial object. After an ad is selected, and on every resume,
 * the manager reloads its ads 100 ms later. Pause, resume and destroy are forwarded to the
 * manager, and destroy also releases each interstitial that was created.
 */
package com.zennera.ssamfi.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.popupad.AdListener2;
import com.zennera.ssamfi.popupad.AdResult;
import com.zennera.ssamfi.popupad.AdmixerInterstitialPopup;
import com.zennera.ssamfi.popupad.OnnuriInterstitialPopup;
import com.zennera.ssamfi.popupad.PopupAdManager;
import com.zennera.ssamfi.popupad.TnkInterstitialPopupAd;
import com.zennera.wifi.R;

public class TestPopupAdActivity extends BaseActivity {
    protected ViewGroup adContainer;
    private PopupAdManager popupManager = null;
    /**
     * Interstitial holders stay null until their show method first runs, which is why onDestroy
     * checks each one.
     */
    private AdmixerInterstitialPopup admixerInterstitial = null;
    private TnkInterstitialPopupAd tnkInterstitial = null;
    private OnnuriInterstitialPopup onnuriInterstitial = null;

    @Override
    protected boolean isBannerEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.test_popupad_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_popupad_activity);

        adContainer = (ViewGroup)findViewById(R.id.test_ad_container);
        popupManager = new PopupAdManager(this, ((SsamfiApplication)getApplication()).getTypeEightHandler().getAdNetworkConfigs(), new PopupAdManager.AdSelectListener() {
            @Override
            public void onAdSelected(AdResult result) {
                // On selection the manager's view is hidden and a new load is queued 100 ms later,
                // so ads are loaded again for the next button press.
                popupManager.hideView();
                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        popupManager.loadAds();
                    }
                }, 100);
            }
        });
        // The manager's view fills the test container at full width and height.
        adContainer.addView(popupManager.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.test_show_onnuri_rect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes its own fixed id to showAd; the manager decides what each id
                // shows.
                popupManager.showAd(17);
            }
        });
        findViewById(R.id.test_show_onnuri_native).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupManager.showAd(18);
            }
        });
        findViewById(R.id.test_show_onnuri_inter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnnuriInterstitial();
            }
        });
        findViewById(R.id.test_show_tnk_native).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupManager.showAd(4);
            }
        });
        findViewById(R.id.test_show_tnk_inter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTnkInterstitial();
            }
        });
        findViewById(R.id.test_show_igaw_rectangle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.test_show_igaw_native).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.test_show_igaw_inter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIgawInterstitial();
            }
        });
        findViewById(R.id.test_show_adpie_rectangle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupManager.showAd(13);
            }
        });
        findViewById(R.id.test_show_admixer_rectangle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupManager.showAd(14);
            }
        });
        findViewById(R.id.test_show_admixer_inter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdmixerInterstitial();
            }
        });
        findViewById(R.id.test_show_mezzo_inter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMezzoInterstitial();
            }
        });
        findViewById(R.id.test_show_mezzo_rich_inter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMezzoRichInterstitial();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each resource is released and its field cleared. The null checks skip holders that were
        // never created or were already released.
        if (popupManager != null) {
            popupManager.destroyAll();
            popupManager = null;
        }
        if (admixerInterstitial != null) {
            admixerInterstitial.destroyAd();
            admixerInterstitial = null;
        }
        if (tnkInterstitial != null) {
            tnkInterstitial.destroyAd();
            tnkInterstitial = null;
        }
        if (onnuriInterstitial != null) {
            onnuriInterstitial.destroyAd();
            onnuriInterstitial = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Forwarded so the manager can pause the ads it holds while the screen is in the
        // background.
        if (popupManager != null) popupManager.pauseAll();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (popupManager != null) {
            popupManager.resumeAll();

            // The reload runs 100 ms after resume through postDelayedTask.
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    popupManager.loadAds();
                }
            }, 100);
        }
    }

    protected void showMezzoInterstitial() {
    }

    protected void showMezzoRichInterstitial() {

    }

    protected void showAdmixerInterstitial() {
        // Built once with a no-op listener and no config. Later presses reuse the same object and
        // call showAd on it.
        if (admixerInterstitial == null) {
            admixerInterstitial = new AdmixerInterstitialPopup(this, null, new AdListener2() {
                @Override
                public void onLoaded() {
                }

                @Override
                public void onFailed(int errorType, String error) {
                }

                @Override
                public void onClosed() {
                }

                @Override
                public void onClicked() {
                }

                @Override
                public void onCompleted(boolean rewarded) {
                }
            });
        }
        admixerInterstitial.showAd();
    }
    protected void showIgawInterstitial() {
    }
    protected void showTnkInterstitial() {
        // Created once, and each press calls requestAd again. The listener shows the ad when it
        // reports loaded, so showing always follows a load.
        if (tnkInterstitial == null) {
            tnkInterstitial = new TnkInterstitialPopupAd(this, null, new AdListener2() {
                @Override
                public void onLoaded() {
                    tnkInterstitial.showAd();
                }

                @Override
                public void onFailed(int errorType, String error) {
                }

                @Override
                public void onClosed() {
                }

                @Override
                public void onClicked() {
                }

                @Override
                public void onCompleted(boolean rewarded) {
                }
            });
        }
        tnkInterstitial.requestAd();
    }
    protected void showOnnuriInterstitial() {
        // A new popup is built on every press from the application's Onnuri interstitial config
        // and stored in the field. Its onLoaded shows whichever popup the field holds at that
        // moment.
        onnuriInterstitial = new OnnuriInterstitialPopup(this, ((SsamfiApplication)getApplication()).getTypeEightHandler().getAdNetworkConfigs().getOnnuriInter(), new AdListener2() {
            @Override
            public void onLoaded() {
                onnuriInterstitial.showAd();
            }

            @Override
            public void onFailed(int errorType, String error) {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onCompleted(boolean rewarded) {
            }
        });
        onnuriInterstitial.requestAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed, which finishes, and the event still falls
                // through to the base handler.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
