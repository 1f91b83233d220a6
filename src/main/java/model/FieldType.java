package model;

/**
 * Kind of value a field holds, which decides how a FieldEditorModel shows and edits it.
 */
public enum FieldType
{
    TEXT, NOTE, DATE, CHOICE
}
