// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): its configuration: scene sampling,
// global rules and the rules of single apis, as the host sets them.
package com.tencent.qmethod.monitor.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMonitorConfig {
    /** Whether the monitor logs its own checks; off unless the host turns it on. */
    public volatile boolean debug;

    private final Map<String, double[]> sceneSamples = new HashMap<>();
    private final List<GlobalConfigType> globalConfigs = new ArrayList<>();
    private final Map<String, GeneralRule> apiRules = new HashMap<>();

    /** The share of the scene's events that are reported and the most of them a day. */
    public synchronized void updateSceneSample(String scene, double rate, int maxReport) {
        sceneSamples.put(scene, new double[] {rate, maxReport});
    }

    public synchronized void addGlobalConfig(GlobalConfigType type) {
        globalConfigs.add(type);
    }

    /** Starts a rule for the apis named by their keys ("BU#MODEL"); submitRule() sets it. */
    public RuleBuilder updateRuleForAPI(String... apis) {
        return new RuleBuilder(Arrays.asList(apis));
    }

    public class RuleBuilder {
        private final List<String> apis;
        private GeneralRule rule;

        RuleBuilder(List<String> apis) {
            this.apis = apis;
        }

        public RuleBuilder rule(GeneralRule rule) {
            this.rule = rule;
            return this;
        }

        public void submitRule() {
            synchronized (PMonitorConfig.this) {
                for (String api : apis) {
                    apiRules.put(api, rule);
                }
            }
        }
    }
}
