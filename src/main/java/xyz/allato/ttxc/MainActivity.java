/*
 * Runs the app's main screen: a three-entry bottom menu swaps an order, a share or a settings
 * fragment into the main_content container, greys every menu icon and label, highlights the chosen
 * one, and copies its label into the header title. onCreate gives AppConfig the application
 * context, builds the menu, shows the order page by calling the click handler directly, and starts
 * MainService. currentMenuId holds the view id of the entry on show, so tapping it again does
 * nothing.
 */
package xyz.allato.ttxc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xyz.allato.ttxc.order.OrderContentFragment;
import xyz.allato.ttxc.service.MainService;
import xyz.allato.ttxc.setting.SettingFragment;
import xyz.allato.ttxc.share.ShareFragment;
import xyz.allato.ttxc.util.AppConfig;

public class MainActivity extends FragmentActivity{

    private LinearLayout mainOrderLayout, mainShareLayout, mainSettingsLayout;
    private ImageView mainSettingsImg,mainShareImg,mainOrderImg;
    private TextView orderTextView,shareTextView,settingTextView;
    /**
     * Holds the three menu labels so setMenuTextColorGrey can grey them in one loop; it is filled
     * in initMenu.
     */
    private List<TextView> menuList;
    /**
     * View id of the menu entry whose fragment is shown; it starts at 0, so the first onClick with
     * any nonzero id passes the check.
     */
    private int currentMenuId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so AppConfig already has a context when super.onCreate
        // recreates any saved fragments.
        initAppConfig();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initMenu();
        startMainService();
    }

    private void initAppConfig() {
        AppConfig.setContext(getApplicationContext());
    }

    private void initMenu(){
        menuList = new ArrayList<TextView>();

        mainOrderLayout = (LinearLayout) findViewById(R.id.main_menu_order);
        mainShareLayout = (LinearLayout) findViewById(R.id.main_menu_share);
        mainSettingsLayout = (LinearLayout) findViewById(R.id.main_menu_settings);

        mainOrderImg = (ImageView) findViewById(R.id.main_menu_order_img);
        mainShareImg = (ImageView) findViewById(R.id.main_menu_share_img);
        mainSettingsImg = (ImageView) findViewById(R.id.main_menu_settings_img);

        orderTextView = (TextView) findViewById(R.id.main_order_textview);
        shareTextView = (TextView) findViewById(R.id.main_share_textview);
        settingTextView = (TextView) findViewById(R.id.main_setting_textview);


        // Each layout gets its own listener instance; the listener keeps no state of its own,
        // since the shown entry lives in currentMenuId.
        mainOrderLayout.setOnClickListener(new MenuClickListener());
        mainShareLayout.setOnClickListener(new MenuClickListener());
        mainSettingsLayout.setOnClickListener(new MenuClickListener());

        menuList.add(orderTextView);
        menuList.add(shareTextView);
        menuList.add(settingTextView);

        // Acts as a tap on the order entry so the order page is shown and highlighted at start;
        // menuList must be filled first because onClick greys its labels.
        MenuClickListener menuClickListener = new MenuClickListener();
        menuClickListener.onClick(mainOrderLayout);

    }

    class MenuClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            CharSequence curretMenuText = "";
            if(currentMenuId != v.getId()){//如果和当前显示的fragment是同一个，则不需要刷新
                Fragment curFragment = null;
                boolean orderFragmentInit = false,shareFragmentInit = false,settingFragmentInit = false;

                // All entries are greyed first and the switch then recolors only the tapped one,
                // so only the chosen entry ends up highlighted.
                setMenuTextColorGrey();
                setMenuImgGrey();

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                switch (v.getId()){
                    case R.id.main_menu_order:
                        if(!orderFragmentInit){
                            curFragment = OrderContentFragment.newInstance(null, null);
                        }
                        // replace removes whatever fragment sits in main_content and adds the new
                        // instance, so each switch builds a fresh page rather than reusing the old
                        // one.
                        fragmentTransaction.replace(R.id.main_content, curFragment);
                        mainOrderImg.setImageResource(R.mipmap.ic_order);
                        orderTextView.setTextColor(getResources().getColor(R.color.main_color));
                        curretMenuText = orderTextView.getText();
                        break;
                    case R.id.main_menu_share:
                        if(!shareFragmentInit){
                            curFragment = ShareFragment.newInstance(null,null);
                        }
                        fragmentTransaction.replace(R.id.main_content,curFragment);
                        mainShareImg.setImageResource(R.mipmap.ic_share);
                        shareTextView.setTextColor(getResources().getColor(R.color.main_color));
                        curretMenuText = shareTextView.getText();
                        break;

                    case R.id.main_menu_settings:
                        if(!settingFragmentInit){
                            curFragment = SettingFragment.newInstance(null,null);
                        }
                        fragmentTransaction.replace(R.id.main_content,curFragment);
                        mainSettingsImg.setImageResource(R.mipmap.ic_settings);
                        settingTextView.setTextColor(getResources().getColor(R.color.main_color));
                        curretMenuText = settingTextView.getText();
                        break;

                }
                // commit only schedules the transaction; the highlight and title changes below
                // take effect right away.
                fragmentTransaction.commit();

                // Stored only after the switch, so a second tap on the same entry is stopped by
                // the check above.
                currentMenuId = v.getId();

                // The header shows the chosen entry's own label text; tapping settings, for
                // example, copies settingTextView's text.
                TextView headerTitleTextView = (TextView) findViewById(R.id.main_header_title);
                headerTitleTextView.setText(curretMenuText);
            }
        }
    }
    /**
     * Resets all three icons to their grey variants; onClick then swaps the chosen one back to its
     * colored icon.
     */
    void setMenuImgGrey(){
        mainOrderImg.setImageResource(R.mipmap.ic_order_grey);
        mainShareImg.setImageResource(R.mipmap.ic_share_grey);
        mainSettingsImg.setImageResource(R.mipmap.ic_settings_grey);
    }
    void setMenuTextColorGrey(){
        for(int i = 0;i < menuList.size() ; i++){
            menuList.get(i).setTextColor(getResources().getColor(R.color.grey));
        }
    }
    /**
     * Started on every onCreate; startService on an already running service only delivers another
     * start request to it.
     */
    private void startMainService() {
        Intent intent = new Intent(this, MainService.class);
        startService(intent);
    }

    @Override//处理后退键
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // moveTaskToBack(false) acts only when this activity is the root of its task and moves the
        // whole task to the background; the key event still goes to the default handler
        // afterwards.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the application context again each time the activity returns to the foreground, not
        // only on creation.
        initAppConfig();
    }
}
