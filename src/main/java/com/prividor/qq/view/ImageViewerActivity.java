package com.prividor.qq.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prividor.qq.R;
import com.prividor.qq.ui.BaseActivity;
import com.prividor.qq.utils.SysPicCommonUtil;
import com.prividor.qq.view.friends.TakeNewsActivity;
import com.prividor.qq.view.viewpager.HackyViewPager;

/**
 * 预览已选图片：pictureList为空格分隔的图片路径，select_index为初始显示的位置
 */
public class ImageViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        final String[] paths = getIntent().getStringExtra(TakeNewsActivity.PRE_NAME_PIC_LIST).trim().split(" ");
        HackyViewPager pager = (HackyViewPager) findViewById(R.id.image_viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageViewerActivity.this);
                imageView.setImageBitmap(SysPicCommonUtil.getBitmap(paths[position]));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("select_index", 0));
    }
}
