package com.talletia.heartyservice.apksmanager;

/**
 * Row of an APK install file on storage, as MainApksManagerActivity names ApkListItem.
 */
public class ApksListItem extends ApkListItem {
}
