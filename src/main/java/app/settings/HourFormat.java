/*
 * Three hour-format options: by device, 24-hour, or AM/PM.
 */
package app.settings;

public enum HourFormat {
  hfDevice,
  hf24Hours,
  hfAmPm
}
