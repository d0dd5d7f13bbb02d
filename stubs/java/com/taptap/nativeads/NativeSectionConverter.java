/*
 * Stand-in for the TapTap native ads SDK (com.taptap.nativeads), which no package registry serves: the converter, written by the app,
 * that turns the network's sections into the app's own section type S.
 */
package com.taptap.nativeads;

import java.util.ArrayList;

public abstract class NativeSectionConverter<S> {

    public abstract S instanciateSection();

    public abstract ArrayList<S> instanciateSectionArrayList();

    public abstract S setIsNativeAds(S section, boolean isNativeAds);

    public abstract S setNativeAdsTrack(S section, String track);

    public abstract S setBrand(S section, String brand);

    public abstract S setSectionLogoUrl(S section, String logoUrl);

    public abstract S setSectionName(S section, String name);

    public abstract S setSectionPosition(S section, int position);

    public abstract S setSectionType(S section, int type);
}
