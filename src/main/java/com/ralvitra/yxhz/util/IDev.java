/*
 * Contract returning internal and external Dev_MountInfo.DevInfo records.
 */
package com.ralvitra.yxhz.util;

interface IDev {
    public Dev_MountInfo.DevInfo getInternalInfo();
    public Dev_MountInfo.DevInfo getExternalInfo();
}
