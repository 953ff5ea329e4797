/*
 * Lists startup action names in order: Leanplum variable loading when Leanplum is enabled, which
 * also starts that load right away, then heartbeat when one is present, and feature toggle
 * fetching always last.
 */
package via.rider.activities;

import java.util.ArrayList;

import via.rider.infra.utils.Optional;
import via.rider.bus.AppConfig;
import via.rider.util.leanplum.LeanplumUtils;

class StartupActionList extends ArrayList<String> {
    final Optional optionalHeartbeat;
    StartupActionList(AbstractHomeActivity activity, Optional optionalHeartbeat) {
        this.optionalHeartbeat = optionalHeartbeat;
        if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
            add("actionLeanplumVariablesLoad");
            LeanplumUtils.getInstance().loadVariables();
        }
        if (optionalHeartbeat.isPresent()) add("actionHeartbeat");
        add("actionFetchFeatureToggles");
    }
}
