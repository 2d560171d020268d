/*
 * Lists the export choices: none, Datanorm, project, or both.
 */
package de.zentedor.dehoust.app.pipe;

public enum ExportType {
    rtNone,
    rtDatanorm,
    rtProject,
    rtBoth
}
