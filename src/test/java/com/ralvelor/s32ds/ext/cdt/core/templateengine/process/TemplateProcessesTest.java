/*
 * Drives the AddFiles and SetIncrementalBuildOpt template processes through the runners that Host
 * gives by name, against project T in a test workspace. It checks their effects on disk, in
 * builder attributes and in the platform log. JUnit builds a new instance for each test, so the
 * project handle, its disk folder and a TemplateCore whose value store maps projectName to T are
 * set up again each time. AddFiles failures surface as ProcessFailureException messages, compared
 * with the bound CoreMessages texts. SetIncrementalBuildOpt failures are seen only as logged
 * status messages.
 */
package com.ralvelor.s32ds.ext.cdt.core.templateengine.process;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvelor.s32ds.ext.cdt.core.TestHost;
import com.ralvelor.s32ds.ext.cdt.core.example.Host;
import com.ralvelor.s32ds.ext.cdt.internal.core.CoreMessages;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;

class TemplateProcessesTest {
    /**
     * Builder attribute key that SetIncrementalBuildOpt writes; reading it with the default none
     * shows whether the process set it at all.
     */
    private static final String INCREMENTAL_TARGET = "org.eclipse.cdt.make.core.build.target.inc";
    private final IProject project = TestHost.start().createProject("T", null);
    /**
     * Disk folder of the project, so the tests read outputs with java.nio rather than through
     * workspace resources.
     */
    private final Path projectFolder = new File(project.getLocationURI()).toPath();
    private final TemplateCore template = new TemplateCore();

    /**
     * The throws clause lets the field initializers throw checked exceptions; the value store
     * entry is what $(projectName) expands to.
     */
    TemplateProcessesTest() throws Exception {
        template.getValueStore().put("projectName", "T");
    }

    @Test
    void addFilesExpandsReplaceableFilesAndCopiesOthers() throws Exception {
        // The content holds a default marker, a braced marker and a macro with no value in the
        // store, so one file shows all three outcomes.
        String source = source("/* $(projectName) {{projectName}} $(unknown) */".getBytes());
        addFiles(source, "src/gen/main.c", true);
        // With the default markers only $(projectName) is replaced; $(unknown) stays as written
        // because the store holds no value for it, and the missing src/gen folders are created on
        // the way.
        assertEquals("/* T {{projectName}} $(unknown) */", Files.readString(projectFolder.resolve("src/gen/main.c")));
        // A second run onto the same replaceable target overwrites it; with {{ and }} as markers
        // only the braced form expands, so $(projectName) now stays literal.
        addFiles(source, "src/gen/main.c", true, new ProcessArgument("startPattern", "{{"), new ProcessArgument("endPattern", "}}"));
        assertEquals("/* $(projectName) T $(unknown) */", Files.readString(projectFolder.resolve("src/gen/main.c")));

        // Bytes that a charset round trip could alter, plus a $( that looks like a macro start, so
        // byte-for-byte equality shows the non-replaceable file is copied without text processing.
        byte[] binary = { 0, (byte) 0xff, '$', '(' };
        String blob = source(binary);
        addFiles(blob, "blob.bin", false);
        assertArrayEquals(binary, Files.readAllBytes(projectFolder.resolve("blob.bin")));
        // Copying a non-replaceable file onto a target that already exists fails, and the message
        // is bound with the source URL, not the target path.
        ProcessFailureException e = assertThrows(ProcessFailureException.class, () -> addFiles(blob, "blob.bin", false));
        assertEquals(NLS.bind(CoreMessages.Process_target_replace_error, blob), e.getMessage());
    }

    @Test
    void addFilesRejectsMissingOrWrongArguments() throws Exception {
        // One file row whose source cannot be parsed as a URL; the calls below add or drop
        // projectName and files to reach each check in turn.
        ProcessArgument[][] files = { { new ProcessArgument("source", "not a URL"), new ProcessArgument("target", "x.c"),
                new ProcessArgument("replaceable", "false") } };
        // Without projectName the project check fails first, even though files is given.
        assertFailure(CoreMessages.Process_project_null, new ProcessArgument("files", files));
        assertFailure(NLS.bind(CoreMessages.Process_project_not_accessible, "Missing"), new ProcessArgument("projectName", "Missing"));
        // The project is found, but there is no files argument.
        assertFailure(CoreMessages.Process_file_null, new ProcessArgument("projectName", "T"));
        // The source is parsed only once the project is valid and files is present, and the
        // message quotes the bad source text.
        assertFailure(NLS.bind(CoreMessages.Process_resource_could_not_parse, "not a URL"),
                new ProcessArgument("projectName", "T"), new ProcessArgument("files", files));
    }

    @Test
    void setIncrementalBuildOptSetsTheNamedConfigurationOnly() throws Exception {
        // Two configurations on T; only the first, Debug, is meant to change.
        IConfiguration[] configurations = ManagedBuildManager.createConfigurations(project, "Debug", "Release");
        List<String> logged = new ArrayList<>();
        // Failures of this process are logged rather than thrown, so the test collects the
        // messages that reach the resources plug-in log.
        ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
        ResourcesPlugin.getPlugin().getLog().addLogListener(listener);
        try {
            // The names and count are right but projectName comes second; this logs an incorrect
            // projectName argument, so the order of the arguments matters and not just their
            // names.
            setIncrementalBuildOpt(new ProcessArgument("option", "all"), new ProcessArgument("projectName", "T"),
                    new ProcessArgument("configName", "Debug"));
            // Two arguments instead of three are logged as a wrong count.
            setIncrementalBuildOpt(new ProcessArgument("option", "all"), new ProcessArgument("configName", "Debug"));
            // The order is right but the project is unknown.
            setIncrementalBuildOpt(new ProcessArgument("option", "all"), new ProcessArgument("configName", "Debug"),
                    new ProcessArgument("projectName", "Missing"));
            assertEquals(List.of(NLS.bind(CoreMessages.SetIncrementalBuildOpt_incorrect_argument, "projectName"),
                    CoreMessages.SetIncrementalBuildOpt_incorrect_arguments_count,
                    NLS.bind(CoreMessages.SetIncrementalBuildOpt_unknown_project, "Missing")), logged);
            // None of the three failed calls set the attribute, so the default none comes back.
            assertEquals("none", configurations[0].getToolChain().getBuilder().getBuildAttribute(INCREMENTAL_TARGET, "none"));

            setIncrementalBuildOpt(new ProcessArgument("option", "all"), new ProcessArgument("configName", "Debug"),
                    new ProcessArgument("projectName", "T"));
            // Only the named configuration gets the value; Release keeps the default.
            assertEquals("all", configurations[0].getToolChain().getBuilder().getBuildAttribute(INCREMENTAL_TARGET, "none"));
            assertEquals("none", configurations[1].getToolChain().getBuilder().getBuildAttribute(INCREMENTAL_TARGET, "none"));
        } finally {
            // The plug-in log is shared, so the listener is removed even when an assertion fails;
            // otherwise it would keep collecting messages from later tests.
            ResourcesPlugin.getPlugin().getLog().removeLogListener(listener);
        }
    }

    private String source(byte[] content) throws Exception {
        Path file = Files.createTempFile("template", ".txt");
        Files.write(file, content);
        // A file: URI string, which AddFiles takes as the source URL.
        return file.toFile().toURI().toString();
    }

    private void addFiles(String source, String target, boolean replaceable, ProcessArgument... patterns) throws Exception {
        ProcessArgument[] args = { new ProcessArgument("projectName", "T"), new ProcessArgument("files", new ProcessArgument[][] {
                { new ProcessArgument("source", source), new ProcessArgument("target", target),
                        new ProcessArgument("replaceable", String.valueOf(replaceable)) } }) };
        // The pattern arguments go after projectName and files; the copy is needed because List.of
        // gives an immutable list.
        List<ProcessArgument> all = new ArrayList<>(List.of(args));
        all.addAll(List.of(patterns));
        // Runs the process with id addFiles and no progress monitor.
        Host.process("AddFiles").process(template, all.toArray(new ProcessArgument[0]), "addFiles", null);
    }

    private void assertFailure(String message, ProcessArgument... args) {
        // Fails the test if the process completes; otherwise it compares the exception message
        // exactly.
        assertEquals(message, assertThrows(ProcessFailureException.class,
                () -> Host.process("AddFiles").process(template, args, "addFiles", null)).getMessage());
    }

    private void setIncrementalBuildOpt(ProcessArgument... args) throws Exception {
        Host.process("SetIncrementalBuildOpt").process(template, args, "setIncrementalBuildOpt", null);
    }
}
