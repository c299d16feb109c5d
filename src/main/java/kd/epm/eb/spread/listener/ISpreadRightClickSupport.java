/*
 * Defines a set of callback hooks, each taking an untyped parameter. Every method is a default
 * with an empty body, so an implementer overrides only the hooks it supports, and calling any
 * other hook silently does nothing.
 */
package kd.epm.eb.spread.listener;

import kd.bos.form.IFormView;

public interface ISpreadRightClickSupport {

    /**
     * param is an untyped Object, so an override must cast it to whatever type its caller passes.
     */
    default void drillthrough(Object param) {
    }

    default void viewComputeProcess(Object param) {
    }

    default void examineLinkCheck(Object param) {
    }
    default void periodDistribution(Object param) {
    }

    default void viewAttchement(Object param) {
    }

    default void showAttchement(Object param ) {
    }

    default void deleteAttchement(Object param ) {
    }

    default void insertFloatRows(Object param){
    }

    default void clearSelectArea(Object param) {
    }

    default void openAdjustmementPage(Object param ) {
    }

    default void openAdjuestmementLogPage(Object param ) {
    }

    default void dataDetailsItem(Object param) {
    }

    default void orderByAsc(Object param) {
    }

    default void orderByDesc(Object param) {
    }

    default void orderByCustom(Object param) {
    }

    default void templateHyperLink(Object param) {
    }

    default void clearTemplateHyperLink(Object param) {
    }

    default void openHyperLinkTemplate(Object params) {
    }

    default void reportHyperLink(Object params) {

    }


    default void currentPeriod(Object params) {
    }

    default void accumulatePeriod(Object params) {
    }

    default void predictData(Object param) {
    }
    /**
     * 版本对比
     */
    default void versionconstrast(Object param, IFormView constrastView, boolean isRefresh) {
    }

    default void multiLangInfo(Object param) {
    }

    default void olapDataLog(Object param) {
    }
}
