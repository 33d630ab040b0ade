/*
 * Lists two in-app products with their price and purchase state. For each one it either starts a
 * purchase or opens the store's subscriptions page. On creation it registers with PurchaseService
 * and asks for the SKU details. Each callback, whether details arrived or a purchase status
 * changed, replaces the list adapter, because PurchaseAdapter reads prices and purchased flags
 * only when it is built. The listener is removed in onDestroy.
 */
package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.defines.AppDefine;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.service.purchase.PurchaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseActivity extends BaseActivity implements PurchaseService.OnPurchaseListener {

    private ListView mLstContent = null;
    private TextView mTxtDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        setMenuView(R.menu.main_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initialExtraData();

        initialViewComponents();
        reloadContent();
    }

    @Override
    protected void onPause() {
        // Runs on every pause, including when the subscriptions page opened by showSubscriptions
        // covers this screen.
        super.onPause();

        // if user not buy lang VN, change back to German data
        if (!AppModel.getInstance().isPurchasedLangVn()) {
            AppModel.getInstance().setLanguage("de");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initialExtraData, so PurchaseService stops calling back
        // into a destroyed activity.
        PurchaseService.getInstance().removeOnPurchaseListener(this);
    }

    @Override
    public void onReceivedSkuDetailsList(List<SkuDetails> skuDetailsList) {
        // The list may be null. The details are only logged, because the new adapter asks
        // PurchaseService for each price itself.
        if (skuDetailsList != null) {
            for (int idx=0; idx < skuDetailsList.size(); idx++) {
                SkuDetails skuDetails = skuDetailsList.get(idx);
                LogHelper.log("sku: " + skuDetails.getSku() + ", " + skuDetails.getPrice());
            }
        }

        reloadLstContent();
    }

    @Override
    public void onPurchaseStatusChanged(String sku) {
        reloadLstContent();
    }

    @Override
    public void reloadLanguage() {
        super.reloadLanguage();
        reloadContent();
    }

    @Override
    public void reloadLicense() {
        super.reloadLicense();
    }

    /**
     * The listener is registered before the request, so a reply cannot arrive before it is in
     * place.
     */
    private void initialExtraData() {
        PurchaseService.getInstance().addOnPurchaseListener(this);
        PurchaseService.getInstance().requestSkuDetailsList();
    }

    private void initialViewComponents() {
        mTxtDetail = findViewById(R.id.txt_description);
        mLstContent = findViewById(R.id.lst_content);
    }

    private void reloadContent() {
        reloadViewTitle();
        reloadDescription();
        reloadLstContent();
    }

    private void reloadViewTitle() {
        setTitle(R.string.BtnFullVersion);
    }

    private void reloadDescription() {
        if (mTxtDetail != null) {
            mTxtDetail.setText(R.string.PurchaseInfo2);
        }
    }

    /**
     * A new adapter is set instead of calling notifyDataSetChanged, because PurchaseAdapter
     * captures prices and purchased flags in its constructor.
     */
    private void reloadLstContent() {
        if (mLstContent != null) {
            mLstContent.setAdapter(new PurchaseAdapter(this));
        }
    }

    private void makePurchase(String sku) {
        LogHelper.log("makePurchase: " + sku);
        PurchaseService.getInstance().makePurchase(this, sku);
    }

    /**
     * Opens the URL that AppDefine builds from this app's package name and the SKU with
     * ACTION_VIEW, using ANIM_SHOW_MODAL as the transition.
     */
    private void showSubscriptions(String sku) {
        String packageName = getPackageName();
        String fromUrl = AppDefine.CONST_SubscriptionsURL(packageName, sku);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fromUrl));
        startActivity(intent, ANIM_SHOW_MODAL);
    }

    @Override
    public boolean shouldChangeLanguage() {
        return true;
    }

    /**
     * Each row is a map holding "info" (localized text), "price" (a String that may be null, which
     * getView treats as not available) and "purchased" (a Boolean). Row 0 is the langvn product
     * and row 1 the statistic product, and getView relies on that order when it picks the SKU for
     * a button.
     */
    private class PurchaseAdapter extends BaseAdapter {

        private ArrayList<Map<String, Object>> mData = new ArrayList<>();
        private LayoutInflater mInflater;

        PurchaseAdapter(Context context) {
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // add VietNam language data
            Map<String, Object> map = new HashMap<>();
            map.put("info", getString(R.string.PurchaseLangVnInfo));
            map.put("price", PurchaseService.getInstance().getPurchasePrice(context, "vn.com.sgo.learntodrive.product.langvn"));
            map.put("purchased", AppModel.getInstance().isPurchasedLangVn());
            mData.add(map);

            // add Statistic data
            map = new HashMap<>();
            map.put("info", getString(R.string.PurchaseStatisticInfo));
            map.put("price", PurchaseService.getInstance().getPurchasePrice(context, "vn.com.sgo.learntodrive.product.statistic"));
            map.put("purchased", AppModel.getInstance().isPurchasedStatistic());
            mData.add(map);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < mData.size()) {
                return mData.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View lstItem = convertView;
            if (lstItem == null) {
                lstItem = mInflater.inflate(R.layout.list_item_purchase, null);
            }

            if (position >= 0 && position < mData.size()) {
                Map<String, Object> map = mData.get(position);
                String info = (String)map.get("info");
                String price = (String)map.get("price");
                // The constructor stores a Boolean under "purchased" for every row, so this cast
                // and unboxing always find a value.
                boolean purchased = (Boolean)map.get("purchased");

                TextView txtInfo = lstItem.findViewById(R.id.lst_item_info);
                if (txtInfo != null) {
                    if (price != null) {
                        txtInfo.setText(info + "\n" + price);
                    } else {
                        txtInfo.setText(info);
                    }

                }

                TextView txtStatus = lstItem.findViewById(R.id.lst_item_status);
                if (txtStatus != null) {
                    // Three states are possible. An owned product shows the already-paid text,
                    // even with no price, because purchased is checked first. A missing price
                    // shows the not-available text. Otherwise the status is hidden and given zero
                    // height, so it takes no room in the row.
                    if (purchased) {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText( getString(R.string.PurchaseAlreadyPay) );
                        txtStatus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    } else if (price == null) {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText( getString(R.string.PurchaseNotAvailable) );
                        txtStatus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    } else {
                        txtStatus.setVisibility(View.INVISIBLE);
                        txtStatus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                    }
                }

                Button button = lstItem.findViewById(R.id.lst_item_button);
                if (button != null) {
                    // Without a price the button is hidden, but it is still configured below, and
                    // INVISIBLE keeps its space in the layout.
                    button.setVisibility(price != null ? View.VISIBLE : View.INVISIBLE);

                    if (purchased) {
                        button.setText("Google Play Subscriptions");
                        // Position 0 maps to the langvn SKU and any other position to the
                        // statistic SKU, matching the constructor's row order. A new listener is
                        // set on every bind, replacing the one left on a recycled view.
                        if (position == 0) {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showSubscriptions("vn.com.sgo.learntodrive.product.langvn");
                                }
                            });
                        } else {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showSubscriptions("vn.com.sgo.learntodrive.product.statistic");
                                }
                            });
                        }

                    } else {
                        button.setText(R.string.BtnPurchase);
                        // Uses the same position-to-SKU mapping as above, but starts the billing
                        // flow through makePurchase instead of opening the subscriptions page.
                        if (position == 0) {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    makePurchase("vn.com.sgo.learntodrive.product.langvn");
                                }
                            });
                        } else {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    makePurchase("vn.com.sgo.learntodrive.product.statistic");
                                }
                            });
                        }
                    }
                }
            }

            return lstItem;
        }
    }
}
