/*
 * Exposes display options to the adapters. The reference is read from the fragment once, when this
 * class is first loaded.
 */
package com.dorroto.quanminyuebu.view;

import com.dorroto.quanminyuebu.fragment.GetHongBaoRecordFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示配置，与 GetHongBaoRecordFragment.normalImageOptions 是同一个
 */
public class ImageLoaderView {
    public static DisplayImageOptions normalImageOptions = GetHongBaoRecordFragment.normalImageOptions;
}
