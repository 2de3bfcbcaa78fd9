package com.qq.reader.common.dialog.readExitComponent;

/**
 * What the exit dialog of the reading page shows when the user leaves a book: the component's
 * name (which offer it is, e.g. "MissionDialogComponent_2" for a read-time mission not yet done)
 * and its text.
 */
public class ExitComponent {

    private final String name;
    private final String message;

    public ExitComponent(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
