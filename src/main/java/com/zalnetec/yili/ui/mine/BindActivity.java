/*
 * Hosts the pairing screen and places one of two pairing fragments in its container, chosen by the
 * static field type. The value comes from the launching intent, defaulting to 0, or from saved
 * state after recreation. It is written back to saved state so that the same fragment is chosen
 * again.
 */
package com.zalnetec.yili.ui.mine;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.zalnetec.yili.R;
import com.zalnetec.yili.ui.BaseActivity;

/**
 * Title: BindActivity
 * Description: 配对Activity,传入0为显示男士配对碼，传入其他数值为女士扫描
 */
public class BindActivity extends BaseActivity{
    /**
     * Static, so the last value set by any instance is shared by all instances; 0 selects
     * BoyBindFragment and any other value selects GirlBindFragment.
     */
    public static int type;
    public static final String SEX="sex";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        if(savedInstanceState!=null)
        {
            type = savedInstanceState.getInt(SEX);
        }
    }

    @Override
    protected void getExtraParams() {
        Intent intent=getIntent();
        type=intent.getIntExtra(SEX,0);
    }

    @Override
    protected void initComponents() {

    }

    @Override
    protected void processLogic() {
        FragmentManager fg=getFragmentManager();
        if(type==0){
            // After recreation the framework restores the fragment under its class-name tag, so
            // this lookup stops a second copy from being added.
            if(fg.findFragmentByTag(BoyBindFragment.class.getName())==null){
                fg.beginTransaction().replace(R.id.bindFragmentContainer,new BoyBindFragment(),BoyBindFragment.class.getName()).commit();
            }
        }
        else
        {
            if(fg.findFragmentByTag(GirlBindFragment.class.getName())==null){
                fg.beginTransaction().replace(R.id.bindFragmentContainer,new GirlBindFragment(),GirlBindFragment.class.getName()).commit();
            }
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SEX,type);
    }
}
