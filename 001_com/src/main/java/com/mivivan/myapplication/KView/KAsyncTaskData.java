/*
 * Two public strings, m_url and m_path, carried together as one task's data.
 */
package com.mivivan.myapplication.KView;

public class KAsyncTaskData {
    public String m_url;
    public String m_path;
}
