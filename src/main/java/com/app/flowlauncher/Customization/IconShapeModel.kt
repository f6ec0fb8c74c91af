package com.app.flowlauncher.Customization

/**
 * A choice of icon shape: its label and two preview images (drawable resources).
 */
data class IconShapeModel(val shapeType: String, val image1: Int, val image2: Int)
