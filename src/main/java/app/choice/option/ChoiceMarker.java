package app.choice.option;

/** Marker interface for choice items. */
public interface ChoiceMarker {}
