/*
 * Contract for image filters: process receives an AndroidImage and returns the result.
 */
package knp.link.cover.manager;

/**
 * IAndroidFilter is the interface for filters. Each filter must implement the 'process' method. 
 *
 */
public interface IAndroidFilter
{
	AndroidImage process(AndroidImage img);
}
