package com.lanvelor.fnsdk.tool.toutiao_stat;

class PluginConstant {
    /** Preferences file of PluginControl's once-per-device decision ("active_sdk"), one per plug-in. */
    static final String SP_FILE_NAME_FN_PLUGIN = "fn_plugin_" + FNToolConfig.fn_pluginTag;
}
