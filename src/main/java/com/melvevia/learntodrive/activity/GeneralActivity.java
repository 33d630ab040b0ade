/*
 * Settings screen with three checkboxes, for vibration, explanations and intro messages, each
 * paired with a description text. onCreate finds the views and registers this activity as their
 * click listener, then reloadContent sets the title, the labels and the checked states from the
 * AppModel singleton. A click writes the checkbox's new state straight back to AppModel, so the
 * model, not the view, holds each setting between visits. reloadLanguage reruns reloadContent, so
 * every label is read again from the resources of the current language.
 */
package com.melvevia.learntodrive.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.model.AppModel;

public class GeneralActivity extends BaseActivity implements View.OnClickListener {
    
    // View components
    private CheckBox mCbxVibrate = null;
    private CheckBox mCbxExplain = null;
    private CheckBox mCbxIntroMsg = null;
    
    // Description components
    private TextView mTxtTitle = null;
    private TextView mTxtVibrate = null;
    private TextView mTxtExplain = null;
    private TextView mTxtIntroMsg = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_general);
        this.setMenuView(R.menu.main_menu);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        this.initialExtraData();
        // Must run before reloadContent, because each reload step skips a view whose field is
        // still null; reversing the order would leave the labels and checked states unset.
        this.initialViewComponents();
        
        this.reloadContent();
    }
    
    @Override
    public void onClick(View view) {
        
        // The stored fields are compared by identity to pick the setting. A CompoundButton toggles
        // itself before its click listener runs, so isChecked() already holds the state the user
        // just chose.
        if (view == mCbxVibrate) {
            
            AppModel.getInstance().setVibrateEnabled(mCbxVibrate.isChecked());
        }
        else if (view == mCbxExplain) {
            
            AppModel.getInstance().setExplainEnabled(mCbxExplain.isChecked());
        }
        else if (view == mCbxIntroMsg) {
            
            AppModel.getInstance().setIntroMsgEnabled(mCbxIntroMsg.isChecked());
        }
    }
    
    @Override
    public void reloadLanguage() {
        
        super.reloadLanguage();
        
        // Reads every string again after the base class changes language. reloadCheckbox also
        // runs, which has no side effect because setChecked does not fire the click listener.
        this.reloadContent();
    }
    
    @Override
    public void reloadLicense() {
        
        super.reloadLicense();
    }
    
    private void initialExtraData() {
    
    }
    
    private void initialViewComponents() {
        
        mCbxVibrate = findViewById(R.id.cbx_vibrate);
        // A missing view leaves the field null. Every later use checks for null, so a layout
        // without this checkbox simply drops that setting.
        if (mCbxVibrate != null) {
            
            mCbxVibrate.setOnClickListener(this);
        }
        
        mCbxExplain = findViewById(R.id.cbx_explain);
        if (mCbxExplain != null) {
            
            mCbxExplain.setOnClickListener(this);
        }
        
        mCbxIntroMsg = findViewById(R.id.cbx_intro_msg);
        if (mCbxIntroMsg != null) {
            
            mCbxIntroMsg.setOnClickListener(this);
        }
        
        mTxtTitle = findViewById(R.id.txt_title);
        mTxtVibrate = findViewById(R.id.txt_vibrate);
        mTxtExplain = findViewById(R.id.txt_explain);
        mTxtIntroMsg = findViewById(R.id.txt_intro_msg);
    }
    
    private void reloadContent() {
        
        this.reloadViewTitle();
        this.reloadDescription();
        this.reloadCheckbox();
    }
    
    private void reloadViewTitle() {
        
        this.setTitle(R.string.GeneralSetting);
    }
    
    private void reloadDescription() {
        
        if (mCbxVibrate != null) {
            
            mCbxVibrate.setText(this.getString(R.string.SettingVibrateTitle));
        }
        if (mCbxExplain != null) {
            
            mCbxExplain.setText(this.getString(R.string.SettingExplainTitle));
        }
        if (mCbxIntroMsg != null) {
            
            mCbxIntroMsg.setText(this.getString(R.string.SettingIntroMsgTitle));
        }
        
        if (mTxtTitle != null){
            
            mTxtTitle.setText(this.getString(R.string.GeneralSetting));
        }
        if (mTxtVibrate != null) {
            
            mTxtVibrate.setText(this.getString(R.string.SettingVibrateDesc));
        }
        if (mTxtExplain != null) {
            
            mTxtExplain.setText(this.getString(R.string.SettingExplainDesc));
        }
        if (mTxtIntroMsg != null) {
            
            mTxtIntroMsg.setText(this.getString(R.string.SettingIntroMsgDesc));
        }
    }
    
    private void reloadCheckbox() {
        
        // Pulls each state from AppModel. setChecked fires only change listeners, not the click
        // listener set here, so loading the states never writes them back to the model.
        if (mCbxVibrate != null) {
            
            mCbxVibrate.setChecked(AppModel.getInstance().isVibrateEnabled());
        }
        if (mCbxExplain != null) {
            
            mCbxExplain.setChecked(AppModel.getInstance().isExplainEnabled());
        }
        if (mCbxIntroMsg != null) {
            
            mCbxIntroMsg.setChecked(AppModel.getInstance().isIntroMsgEnabled());
        }
    }
    
    @Override
    public boolean shouldChangeLanguage() {
        
        return true;
    }
}
