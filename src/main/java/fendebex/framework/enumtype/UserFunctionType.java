/*
 * Seven function kinds, each a possible argument to FendeBexUser.isSupportFunction.
 */
package fendebex.framework.enumtype;

public enum UserFunctionType
{
	kUserFuncTypeLogIn,
	kUserFuncTypeFloatWnd,
	kUserFuncTypeEnterService,
	kUserFuncTypeEnterForum,
	kUserFuncTypeFeedback,
	kUserFuncTypeEnterPlatformCenter,
	kUserFuncTypeShowExitScreen
}
