/*
 * Consent step for the terms of service: if the stored flag shows they were accepted, it reports
 * ok at once. Otherwise it opens a dialog for the given URL, stores the user's choice and reports
 * ok or ng. Closing the dialog without acceptance also reports ng.
 */
package net.jallanor.util.startup;

import android.app.Activity;

import net.jallanor.util.dialog.CommonDialog;
import net.jallanor.util.dialog.TermsOfServiceDialog;

public class TermsOfServiceAgree extends BaseAgree {
    private String mUrl;
    PersonalizedManager personalizedManager;
    TermsOfServiceDialog dialog;

    public TermsOfServiceAgree(Activity activity, BaseAgreeActionInterface baseAgreeActionInterface, BaseAgreeResultInterface baseAgreeResultInterface, String termsOfServiceUrl) {
        super(activity, baseAgreeActionInterface, baseAgreeResultInterface);
        personalizedManager = new PersonalizedManager(getActivity());
        mUrl = termsOfServiceUrl;
    }

    @Override
    public void show() {
        if (!personalizedManager.isTermsOfServiceAgree()) {
            dialog = new TermsOfServiceDialog(getActivity());
            dialog.setOnDialogCloseListener(new CommonDialog.OnDialogCloseListener() {
                @Override
                public void onDialogClose() {
                    // Because the stored flag is checked, a close after onOk, which has already
                    // saved true, does not report ng.
                    if (!personalizedManager.isTermsOfServiceAgree()) {
                        getResultInterface().ng();
                    }
                }
            });

            dialog.show(mUrl, new TermsOfServiceDialog.OnTermsOfServiceListener() {
                @Override
                public void onCancel() {
                    personalizedManager.setTermsOfServiceAgree(false);
                    getResultInterface().ng();
                }

                @Override
                public void onOk() {
                    // The flag is saved before ok(), so later show() calls skip the dialog even if
                    // ok() starts the next step right away.
                    personalizedManager.setTermsOfServiceAgree(true);
                    getResultInterface().ok();
                }
            });
        } else {
            // すでに同意済み
            getResultInterface().ok();
        }
    }
}
