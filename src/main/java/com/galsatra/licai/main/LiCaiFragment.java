/*
 * Builds a two-page pager with ProductFragment at index 0 and QXBFragment at index 1, switched
 * either by tapping one of two header images or by swiping. Each page has its own pair of
 * drawables for the two images. Both the click handlers and the page listener set that pair, so
 * the header matches the page however it was reached. The pager and both page fragments are kept
 * in public fields.
 */
package com.galsatra.licai.main;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsatra.licai.R;
import com.galsatra.licai.basic.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LiCaiFragment extends Fragment{

    private MyViewPagerAdapter mViewPagerAdapter;
    private View mView;
    public ViewPager viewPager1;
    private ImageView imageView1,imageView2;
    private View view1;
    public QXBFragment qxbFragment;
    public ProductFragment productFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_licai, container, false);
        view1=mView.findViewById(R.id.view1);
        imageView1=(ImageView)mView.findViewById(R.id.imageView1);
        imageView2=(ImageView)mView.findViewById(R.id.imageView2);
        viewPager1=(ViewPager) mView.findViewById(R.id.viewPager1);
        // Before KitKat (API 19) view1 is collapsed to zero height; from KitKat on it keeps the
        // height given in the layout.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) view1.getLayoutParams();
            linearParams.height=0;
            view1.setLayoutParams(linearParams);
        }
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The click sets the images at once; setCurrentItem then fires onPageSelected when
                // the page actually changes, which sets the same pair again.
                imageView1.setImageResource(R.drawable.asset_btn_01);
                imageView2.setImageResource(R.drawable.asset_btn_02);
                viewPager1.setCurrentItem(0);
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                imageView1.setImageResource(R.drawable.asset_btn_03);
                imageView2.setImageResource(R.drawable.asset_btn_04);
                viewPager1.setCurrentItem(1);
            }
        });
        List<Fragment> mFragments=new ArrayList<Fragment>();
        productFragment=new ProductFragment();
        mFragments.add(0, productFragment);
        qxbFragment=new QXBFragment();
        mFragments.add(1, qxbFragment);
        // The adapter is given the activity's fragment manager rather than this fragment's child
        // manager.
        mViewPagerAdapter=new MyViewPagerAdapter(getActivity().getSupportFragmentManager(), mFragments);
        viewPager1.setAdapter(mViewPagerAdapter);
        // With only two pages, a limit of 2 keeps both pages alive, so neither is rebuilt when
        // switching.
        viewPager1.setOffscreenPageLimit(2);
        viewPager1.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Indexes follow the order the fragments were added to the list: 0 is
                // ProductFragment, 1 is QXBFragment.
                if(arg0==0){
                    imageView1.setImageResource(R.drawable.asset_btn_01);
                    imageView2.setImageResource(R.drawable.asset_btn_02);
                }else if(arg0==1){
                    imageView1.setImageResource(R.drawable.asset_btn_03);
                    imageView2.setImageResource(R.drawable.asset_btn_04);
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        return mView;
    }
}
