/*
 * Application subclass that publishes itself as a static instance, initialises the image loader at
 * start and keeps a cache of moments. The cache is read lazily from SharedPreferences on first
 * use. saveMoment changes that same in-memory list and then writes it back whole. The public cache
 * methods are synchronized on the application, so a save and a read never overlap.
 */
package com.prividor.qq;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prividor.qq.entity.MomentItem;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DemoApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before the application has been created.
     */
    private static DemoApplication instance;

    public static DemoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // UILUtil displays every image through the ImageLoader singleton.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** 朋友圈本地缓存，按发表时间从新到旧（同一时间按id从大到小），存在SharedPreferences中 */
    private List<MomentItem> moments;

    @SuppressWarnings("unchecked")
    private List<MomentItem> moments() {
        if (moments == null) {
            Object saved = SharedPreferencesUtil.getObject(this, "moments");
            // Whatever is stored under the moments key is cast unchecked; a value of another type
            // fails only when one of its elements is used as a MomentItem.
            moments = saved == null ? new ArrayList<MomentItem>() : (List<MomentItem>) saved;
        }
        return moments;
    }

    /**
     * 缓存中发表时间不晚于time（yyyy-MM-dd HH:mm:ss）的最新limit条说说
     */
    public synchronized List<MomentItem> getAllMomentAfter(String time, int limit) {
        List<MomentItem> list = new ArrayList<MomentItem>();
        for (MomentItem m : moments()) {
            // businessId is compared as text, which follows time order only for the fixed-width
            // yyyy-MM-dd HH:mm:ss form; because the list runs newest first, the first limit
            // matches are the newest moments not later than time.
            if (list.size() < limit && m.getBusinessId().compareTo(time) <= 0) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * 保存一条说说，同一id的旧内容被替换
     */
    public synchronized void saveMoment(MomentItem item) {
        List<MomentItem> list = moments();
        for (int i = 0; i < list.size(); i++) {
            // Drops any earlier copy with the same id, so an id is never cached twice.
            if (list.get(i).getId().equals(item.getId())) {
                list.remove(i);
                break;
            }
        }
        list.add(item);
        Collections.sort(list, new Comparator<MomentItem>() {
            @Override
            public int compare(MomentItem a, MomentItem b) {
                int c = b.getBusinessId().compareTo(a.getBusinessId());
                if (c == 0) {
                    // On equal times a longer id comes first and equal lengths fall back to
                    // descending text, so digit ids without leading zeros sort as descending
                    // numbers: "10" comes before "9" because 2 - 1 is positive.
                    c = b.getId().length() - a.getId().length();
                }
                return c != 0 ? c : b.getId().compareTo(a.getId());
            }
        });
        SharedPreferencesUtil.saveObject(this, "moments", list);
    }

    /**
     * 缓存中第index条说说（与朋友圈列表顺序相同），没有时为null
     */
    public synchronized MomentItem getMomentByIndex(int index) {
        List<MomentItem> list = moments();
        // Negative and too-large indexes give null instead of throwing.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
