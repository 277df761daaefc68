/*
 * Two-way outcome callback; PermissionChecker.check calls exactly one of its methods.
 */
package com.eltetec.offerwall.common.listener;

public interface PremiumCheckListener {
    void onSuccess();

    void onFailure();
}
