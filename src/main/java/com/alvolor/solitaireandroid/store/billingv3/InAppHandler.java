/*
 * Turns finished store purchases into game effects through one shared instance. After a consume it
 * dispatches a purchase-complete event and then a consume-success event. After a restorable
 * product is acknowledged it grants the no-ads state for the remove-ads id and dispatches a
 * purchase-complete event whose flag tells whether no-ads was already active.
 */
package com.alvolor.solitaireandroid.store.billingv3;

import com.alvolor.sharedlibs.billing.PurchaseCompleteEvent;
import com.alvolor.sharedlibs.billing.PurchaseResult;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.events.ConsumeSuccessEvent;
import com.alvolor.solitaireandroid.store.Product;
import com.alvolor.solitaireandroid.system.UserDataManager;

public class InAppHandler
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final InAppHandler instance = new InAppHandler();

    public static final String PRODUCT_REMOVE_ADS = "com.alvolor.solitaireandroid.removeads";

    public static InAppHandler getInstance()
    {
        return instance;
    }

    public void onPurchaseConsumed(Product storeItem)
    {
        // A null item dispatches no events.
        if (storeItem == null)
            return;

        // The completion event goes out before the consume-success event, and both carry false as
        // the third argument.
        EagerEventDispatcher.dispatch(new PurchaseCompleteEvent(this, storeItem.getProductId(), false));
        EagerEventDispatcher.dispatch(new ConsumeSuccessEvent(this, storeItem));
    }

    public void revertIAPPurchase(Product storeItem)
    {

    }

    public void onRestorableProductAcknowledged(PurchaseResult result, Product storeItem, boolean isAlreadyAcknowledged)
    {
        // Products of any other type are ignored here.
        if (storeItem.getType() == Product.ProductType.RESTORABLE) {
            handleRemoveAdsPurchase(result, storeItem, isAlreadyAcknowledged);
        }
    }

    private void handleRemoveAdsPurchase(PurchaseResult result, Product storeItem, boolean isAlreadyAcknowledge)
    {
        // Only the remove-ads id has an effect; any other id falls through to default and
        // dispatches nothing.
        switch (result.sku)
        {
            case PRODUCT_REMOVE_ADS:
                UserDataManager userDataManager = UserDataManager.getInstance();
                // A second acknowledgement of remove-ads does not call activateNoAds again; it
                // dispatches the event with true instead of false.
                if (!userDataManager.getHasNoAds()) {
                    userDataManager.activateNoAds();
                    EagerEventDispatcher.dispatch(new PurchaseCompleteEvent(this, result.sku, false));
                }
                else
                    EagerEventDispatcher.dispatch(new PurchaseCompleteEvent(this, result.sku, true));
                break;
            default:
                break;
        }
    }
}
