package com.talletia.heartyservice.apksmanager;

/**
 * Base of the APK list activities: the service binding, callback, broadcast registration and
 * progress dialog of AbstractSoftwareActivity under the name these activities use.
 */
public class AbstractApkActivity extends AbstractSoftwareActivity {
}
