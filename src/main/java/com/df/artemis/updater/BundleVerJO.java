/*
 * Gson model of a bundle version record, read from bundle-ver.meta files whose content AppUpdater
 * takes from the packaged asset or a server entry; the SerializedName annotations map the
 * hyphenated JSON keys. Its equals overload lets initApp tell whether the cached app copy still
 * matches the packaged one.
 */
package com.df.artemis.updater;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BundleVerJO {

    /**
     * Bundle version string that AppUpdater orders with Utils.compareVersion.
     */
    private String v;
    @SerializedName("min-v")
    private String minV;
    private String date;
    /**
     * Description lines; left out of the equals comparison.
     */
    private List<String> des;
    @SerializedName("bundle-index-md5")
    private String bundleIndexMd5;
    @SerializedName("bundle-assets-md5")
    private String bundleAssetsMd5;

    /**
     * Overloads rather than overrides Object.equals, so it is only chosen when the argument's
     * static type is BundleVerJO. v, minV, date and both md5 fields must each match, and two nulls
     * count as equal; des is ignored, so a changed description alone does not make initApp recopy.
     */
    public boolean equals(BundleVerJO bv) {
        if (bv == null
                || (this.v == null && bv.v != null)
                || (this.v != null && !this.v.equals(bv.v))
                || (this.minV == null && bv.minV != null)
                || (this.minV != null && !this.minV.equals(bv.minV))
                || (this.date == null && bv.date != null)
                || (this.date != null && !this.date.equals(bv.date))
                || (this.bundleIndexMd5 == null && bv.bundleIndexMd5 != null)
                || (this.bundleIndexMd5 != null && !this.bundleIndexMd5.equals(bv.bundleIndexMd5))
                || (this.bundleAssetsMd5 == null && bv.bundleAssetsMd5 != null)
                || (this.bundleAssetsMd5 != null && !this.bundleAssetsMd5.equals(bv.bundleAssetsMd5))
                ) {
            return false;
        }
        return true;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getMinV() {
        return minV;
    }

    public void setMinV(String minV) {
        this.minV = minV;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<String> getDes() {
        return des;
    }

    public void setDes(List<String> des) {
        this.des = des;
    }

    public String getBundleIndexMd5() {
        return bundleIndexMd5;
    }

    public void setBundleIndexMd5(String bundleIndexMd5) {
        this.bundleIndexMd5 = bundleIndexMd5;
    }

    public String getBundleAssetsMd5() {
        return bundleAssetsMd5;
    }

    public void setBundleAssetsMd5(String bundleAssetsMd5) {
        this.bundleAssetsMd5 = bundleAssetsMd5;
    }
}
