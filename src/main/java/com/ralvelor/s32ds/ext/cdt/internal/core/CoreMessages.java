/*
 * Holds localized message strings as public static fields, which the static initializer fills from
 * the core_messages bundle when the class is first loaded; other code reads the fields directly.
 */
package com.ralvelor.s32ds.ext.cdt.internal.core;

import org.eclipse.osgi.util.NLS;

/**
 * Localized strings.
 * 
 */
public class CoreMessages extends NLS {
    /**
     * NLS fills each field whose name matches a key in this bundle.
     */
    private static final String BUNDLE_NAME = "com.ralvelor.s32ds.ext.cdt.internal.core.core_messages";

    public static String CdtCore_e_creating_source_folder;

    public static String Process_source_resource_not_found;
    public static String Process_source_stream_not_open;
    public static String Process_target_replace_error;
    public static String Process_project_null;
    public static String Process_project_not_accessible;
    public static String Process_file_null;
    public static String Process_resource_not_found;
    public static String Process_resource_could_not_parse;

    public static String SetIncrementalBuildOpt_failed_to_set_incremental_build_target_option;
    public static String SetIncrementalBuildOpt_incorrect_arguments_count;
    public static String SetIncrementalBuildOpt_incorrect_argument;
    public static String SetIncrementalBuildOpt_unknown_project;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, CoreMessages.class);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private CoreMessages() {
    }
}
