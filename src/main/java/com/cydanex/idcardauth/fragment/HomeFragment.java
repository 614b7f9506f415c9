package com.cydanex.idcardauth.fragment;

/**
 * Adds no members, so it behaves exactly as BaseFragment does.
 */
public class HomeFragment extends BaseFragment {
}
