/*
 * Four web content kinds; their ordinals follow declaration order, with webUrl first.
 */
package app.settings;

public enum WebContentType {
  webUrl,
  webUrlPath,
  webRawIdContent,
  webHtml
}
