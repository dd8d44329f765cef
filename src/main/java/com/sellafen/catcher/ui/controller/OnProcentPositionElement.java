package com.sellafen.catcher.ui.controller;

/**
 * Position callbacks from Mover. The percent is the element centre's offset from screen centre, in
 * percent of display width.
 */
public interface OnProcentPositionElement {
	
	/**
	 * Метод срабатывает когда тянем рукой вызывается
	 * @param procent [-50:50]
	 * @param procentForLikeDislike [-100:100]
	 * @param rotation угол поворота
	 */
	public void onMovedItemTouch(int procent,int procentForLikeDislike, float rotation);
	/**
	 * Метод срабатывает анимации
	 * @param procent [-50:50]
	 * @param procentForLikeDislike [-100:100]
	 * @param isLike true - движение вправо, false - влево
	 * @param rotation угол поворота
	 */
	public void onMovedItemAnimation(int procent, int procentForLikeDislike,boolean isLike, float rotation);
	/**
	 * Метод срабатывает когда элемент возвращён в исходное положение
	 */
	public void onDefaultState();
	
}
