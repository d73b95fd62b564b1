package com.ellaro.autofugue.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.ui.views.DepthPageTransformer;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityViews;
import unnamed.BillingManager;
import unnamed.ContentManager;
import unnamed.Identifier;
import unnamed.Logger;
import unnamed.Mp3Player;
import unnamed.ProductInfo;
import unnamed.Sku;
import unnamed.ToastUtil;

public class StoreActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    static final Logger LOG = Logger.getLogger(StoreActivity.class);

    LocalBroadcastManager broadcastManager;

    BillingManager inventoryManager;

    InventoryReceiver inventoryReceiver;

    private final Map skuRawIds = new HashMap();

    PagerAdapter pagerAdapter;

    ViewPager pager;

    Mp3Player demoPlayer;

    SeekBar demoSeekBar;

    ImageView playButton;

    boolean playing = false;

    Sku preselectedPack;

    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    public static Intent createIntent(Context context, Identifier preSelectedBeatPack) {
        final Intent intent = new Intent(context, StoreActivity.class);
        if (preSelectedBeatPack != null) {
            intent.putExtra("PRESELECTED_BEATPACK_ID", preSelectedBeatPack);
        }
        return intent;
    }

    void onInventoryUpdated(String eventAction) {
        LOG.verbose("onInventoryUpdate() with action " + eventAction);
        if (pagerAdapter == null) {
            // First update
            pagerAdapter = new StorePagerAdapter(this, getFragmentManager());
            pager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        showSelectedItem();
    }

    final ProductInfo getSelectedItem() {
        final int selectedViewPagerPosition = pager.getCurrentItem();
        String sku = (String) inventoryManager.getSkus().get(selectedViewPagerPosition);
        return inventoryManager.findSku(sku);
    }

    final void showSelectedItem() {
        if (preselectedPack != null) {
            int i = inventoryManager.getSkus().indexOf(preselectedPack.sku);
            preselectedPack = null;
            LOG.debug("preSelected index=" + i);
            if (i >= 0) {
                pager.setCurrentItem(i, true);
                pager.getAdapter().notifyDataSetChanged();
            }
        }

        ProductInfo item = getSelectedItem();
        if (item == null) {
            LOG.error("Got back null for item details");
            ToastUtil.showToast(this, getString(R.string.inventory_error_cannot_show_item));
            return;
        }

        ActivityViews.setTextById(this, R.id.description_text, ContentManager.instance.getLocalizedDescriptionForSku(item.sku));
        ActivityViews.setTextById(this, R.id.buy_button, item.price);

        // Show the layout that corresponds to purchase status.
        int[] statusWrappers = new int[]{R.id.owned_text, R.id.buy_wrapper};
        inventoryManager.checkPurchased(item.sku, new ItemLayoutCallback(this, statusWrappers), new InventoryFailureCallback(this));
        findViewById(statusWrappers[0]).setVisibility(View.GONE);
        findViewById(statusWrappers[1]).setVisibility(View.VISIBLE);

        // Reset the player.
        final String sku = item.sku;
        LOG.debug("Reset player, sku " + sku);
        final int newResourceId = (Integer) skuRawIds.get(sku);

        pausePlayback();
        String packageName = getPackageName();
        String thisResourceUri = "android.resource://" + packageName + "/" + newResourceId;
        demoSeekBar.setProgress(0);
        demoPlayer.setDataSource(Uri.parse(thisResourceUri));
        demoPlayer.createProgressUpdater();
    }

    final void pausePlayback() {
        LOG.debug("Store pausing playback");
        playButton.setImageResource(R.drawable.play);
        demoPlayer.pause();
        playing = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.verbose("onActivityResult(int requestCode, int resultCode, Intent data)" + requestCode + " " + resultCode + " " + data);
        inventoryManager.getHelper().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        inventoryReceiver = new InventoryReceiver(this);
        broadcastManager.registerReceiver(inventoryReceiver, InventoryReceiver.inventoryFilter());

        inventoryManager = AutoFugueApplication.getAppComponent();
        inventoryManager.updateCache();
        skuRawIds.put("sku_beat_pack_meta_1", R.raw.meta_demo);
        skuRawIds.put("sku_beat_pack_well_tempered_techno", R.raw.well_tempered_techno);
        skuRawIds.put("sku_beat_pack_boom_bap_buxtehude", R.raw.boom_bap_buxtehude);
        skuRawIds.put("sku_beat_pack_drum_and_bass_beethoven", R.raw.beethoven_demo);
        skuRawIds.put("sku_beat_pack_dubstep_vivaldi", R.raw.dubstep_demo);
        skuRawIds.put("sku_beat_pack_telemann_twerk", R.raw.telemann_twerk_demo);
        skuRawIds.put("sku_beat_pack_acid_house_handel", R.raw.acid_house_handel_demo);

        demoPlayer = new Mp3Player(new StoreStatusListener(this), new StoreProgressListener(this));
        demoPlayer.init();

        demoSeekBar = (SeekBar) findViewById(R.id.demo_seekbar);
        demoSeekBar.setOnSeekBarChangeListener(this);

        demoSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar_progress), PorterDuff.Mode.SRC_ATOP);
        demoSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_thumb), PorterDuff.Mode.SRC_ATOP);
        playButton = (ImageView) findViewById(R.id.store_demo_playback);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.setOnPageChangeListener(new StorePageListener(this));

        pager.setPageTransformer(false, new DepthPageTransformer());
        pager.setOffscreenPageLimit(2);
        pager.setClipChildren(false);
        onInventoryUpdated("onCreate");


        // hook up the buttons.
        findViewById(R.id.buy_button).setOnClickListener(new BuyClickListener(this));
        findViewById(R.id.buy_it_text).setOnClickListener(new BuyTextClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.debug("onDestroy()");
        broadcastManager.unregisterReceiver(inventoryReceiver);
        demoPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.debug("onPause()");
        pausePlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            demoPlayer.seek(progress);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LOG.debug("onRestart() happening");
        inventoryManager.updateCache();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.debug("onStart() happening");
        Bundle extras = getIntent().getExtras();
        Sku pack;
        if (extras == null) {
            LOG.debug("no preselected beat pack");
            pack = null;
        } else {
            Object o = extras.get("PRESELECTED_BEATPACK_ID");
            if (!(o instanceof Identifier)) {
                LOG.warn("Preselected BeatPack not a ContentId. beatPackId=" + o);
                pack = null;
            } else {
                pack = ContentManager.instance.getSkuById((Identifier) o);
                if (pack == null) {
                    LOG.warn("Preelected BeatPack does not exist. beatPackId=" + o);
                }
            }
        }
        preselectedPack = pack;
        if (pack != null) {
            showSelectedItem();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // No-op
    }

    @Override
    public void onStop() {
        super.onStop();
        LOG.debug("onStop()");
        pausePlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No-op
    }

    public void playPauseClicked(View view) {
        if (playing) {
            pausePlayback();
        } else {
            playButton.setImageResource(R.drawable.pause);
            demoPlayer.play();
            playing = true;
        }
    }
}
