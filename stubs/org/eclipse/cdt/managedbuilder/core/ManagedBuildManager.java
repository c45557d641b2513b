// Stand-in for the Eclipse/CDT host: managed build information of projects, in memory.
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.core.resources.IResource;

public class ManagedBuildManager {
    private static final Map<IResource, IManagedBuildInfo> BUILD_INFO = new ConcurrentHashMap<>();

    /** Null for a project that has no managed build information. */
    public static IManagedBuildInfo getBuildInfo(IResource resource) {
        return BUILD_INFO.get(resource);
    }

    /** Reads a variable from the configuration's build environment; null if it isn't set. */
    public static IEnvironmentVariableProvider getEnvironmentVariableProvider() {
        // This stub ignores resolveMacros and reads only the configuration's own map, whereas
        // CDT's provider also draws on the system environment and other suppliers.
        return (name, configuration, resolveMacros) -> {
            String value = ((Configuration) configuration).environment.get(name);
            return value == null ? null
                    : new BuildEnvVar(name, value, IBuildEnvironmentVariable.ENVVAR_REPLACE, null);
        };
    }

    /** Host side: gives the project managed build information with configurations of these names. */
    public static Configuration[] createConfigurations(IResource project, String... names) {
        Configuration[] configurations = Arrays.stream(names).map(Configuration::new).toArray(Configuration[]::new);
        IManagedProject managedProject = () -> configurations;
        BUILD_INFO.put(project, () -> managedProject);
        return configurations;
    }

    public static class Configuration implements IConfiguration {
        public final ToolChain toolChain = new ToolChain();
        /** Host side: the configuration's build environment. */
        public final Map<String, String> environment = new HashMap<>();
        private final String name;

        Configuration(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public IToolChain getToolChain() {
            return toolChain;
        }

        @Override
        public IOption setOption(IHoldsOptions parent, IOption option, String[] value) {
            ((Option) option).value = List.of(value);
            return option;
        }
    }

    public static class HoldsOptions implements IHoldsOptions {
        private final Map<String, IOption> options = new HashMap<>();

        /** Host side: adds an option whose superclass has the id. */
        public void addOption(String superClassId, Object value) {
            Option option = new Option();
            option.value = value;
            options.put(superClassId, option);
        }

        @Override
        public IOption getOptionBySuperClassId(String id) {
            return options.get(id);
        }
    }

    public static class ToolChain extends HoldsOptions implements IToolChain {
        private final List<ITool> tools = new ArrayList<>();
        private final IBuilder builder = new Builder();

        /** Host side: adds a tool with the id. */
        public HoldsOptions addTool(String id) {
            Tool tool = new Tool(id);
            tools.add(tool);
            return tool;
        }

        @Override
        public ITool[] getTools() {
            return tools.toArray(new ITool[0]);
        }

        @Override
        public IBuilder getBuilder() {
            return builder;
        }
    }

    private static class Tool extends HoldsOptions implements ITool {
        private final String id;

        Tool(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    private static class Option implements IOption {
        private Object value;

        @Override
        public Object getValue() {
            return value;
        }
    }

    private static class Builder implements IBuilder {
        private final Map<String, String> attributes = new ConcurrentHashMap<>();

        @Override
        public void setBuildAttribute(String name, String value) {
            attributes.put(name, value);
        }

        @Override
        public String getBuildAttribute(String name, String defaultValue) {
            return attributes.getOrDefault(name, defaultValue);
        }
    }

    private record BuildEnvVar(String getName, String getValue, int getOperation, String getDelimiter)
            implements IBuildEnvironmentVariable {
    }
}
